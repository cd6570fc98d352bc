/*
 * Holds one set of image adjustment values and moves them between a media parameter object, the
 * filter seek bars and the progress reported while the user drags. Each value is NaN until it is
 * set. loadFrom and saveTo copy all values from and to an IMediaParamImp, and the bind methods
 * turn a stored value into a seek bar position. setCurrentValue writes a dragged value back into
 * whichever field menuStatue selects. setDefaultProgress should run before the bind methods that
 * read defaultProgress, because that field starts at 0.
 */
package com.tradplus.ads;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;

import com.dalrivio.camera.R;
import com.dalrivio.camera.fragment.FilterConfigFragment;
import com.dalrivio.publik.ui.ExtFilterSeekBar;
import com.dalrivio.camera.utils.IMediaParamImp;

public class FilterParams {
	private final int maxProgress;
	/**
	 * Half of a seek bar's max once setDefaultProgress has run, and used as the default mark on
	 * the centered seek bars.
	 */
	public int defaultProgress;
	/**
	 * NaN marks a value that has not been set yet. Most fields are read by the bind methods as
	 * -1..1 around 0, while sharpen, graininess and fade are read as 0..1.
	 */
	public float brightness = Float.NaN;
	public float contrast = Float.NaN;
	public float saturation = Float.NaN;
	public float sharpen = Float.NaN;
	public float temperature = Float.NaN;
	public float vignette = Float.NaN;
	public float tint = Float.NaN;
	public float highlight = Float.NaN;
	public float shadow = Float.NaN;
	public float graininess = Float.NaN;
	public float lightSensation = Float.NaN;
	public float fade = Float.NaN;
	public float exposure = Float.NaN;
	/**
	 * -1 means no vignette; setVignetteValue sets a fixed id whenever vignette is nonzero.
	 */
	public int vignetteId = -1;

	/**
	 * Selects the field that setCurrentValue writes and getCurrentProgress reads. The initial
	 * reset value matches no branch in either, so getCurrentProgress returns 0 and setCurrentValue
	 * changes nothing.
	 */
	public FilterConfigFragment.MenuStatue menuStatue = FilterConfigFragment.MenuStatue.reset;

	{
		maxProgress = 100;
	}

	public void bindBrightness(ExtFilterSeekBar seekBar) {
		seekBar.setDefaultValue(defaultProgress);
		// Maps -1..1 onto 0..max; with max 100, -1 gives 0, 0 gives 50 and 0.5 gives 75. A NaN
		// brightness makes pVal NaN, and that is how the unset case is detected.
		float pVal = seekBar.getMax() * (brightness - (-1f)) / 2f;
		if (Float.isNaN(pVal)) { //没有匹配到较准的亮度
			pVal = seekBar.getMax() / 2f;
			// Unset values sit in the middle of the bar and are flagged as not changed by hand.
			seekBar.setChangedByHand(false);
		} else {
			seekBar.setChangedByHand(true);
		}
		seekBar.setProgress((int) pVal);
	}

	public void bindContrast(ExtFilterSeekBar seekBar) {
		seekBar.setDefaultValue(defaultProgress);
		// Uses the same -1..1 to 0..max mapping and the same NaN fallback as bindBrightness.
		// bindExposure, bindHighlight, bindLightSensation, bindSaturation, bindShadow,
		// bindTemperature, bindTint and bindVignette repeat this for their own fields.
		float pVal = seekBar.getMax() * (contrast - (-1f)) / 2f;
		if (Float.isNaN(pVal)) {
			pVal = seekBar.getMax() / 2f;
			seekBar.setChangedByHand(false);
		} else {
			seekBar.setChangedByHand(true);
		}
		seekBar.setProgress((int) (pVal));
	}

	public void bindExposure(ExtFilterSeekBar seekBar) {
		seekBar.setDefaultValue(defaultProgress);
		float pVal = seekBar.getMax() * (exposure - (-1f)) / 2f;
		if (Float.isNaN(pVal)) {
			pVal = seekBar.getMax() / 2f;
			seekBar.setChangedByHand(false);
		} else {
			seekBar.setChangedByHand(true);
		}
		seekBar.setProgress((int) (pVal));
	}

	public void bindFade(ExtFilterSeekBar seekBar) {
		// Fade is one-sided, so its default mark is 0 rather than defaultProgress.
		seekBar.setDefaultValue(0);
		seekBar.setChangedByHand(!Float.isNaN(fade));
		// Scales 0..1 onto 0..max; for example, 0.3 with max 100 gives 30. An unset NaN fade casts
		// to 0 in Java, so the bar starts at its left end.
		seekBar.setProgress((int) (seekBar.getMax() * fade));
	}

	public int getCurrentProgress() {
		return getProgress(menuStatue);
	}

	public int getProgress(FilterConfigFragment.MenuStatue menu) {
		float val = 0f;
		switch (menu) {
			case brightness:
				val = brightness;
				break;
			case contrast:
				val = contrast;
				break;
			case saturation:
				val = saturation;
				break;
			case sharpen:
				val = sharpen;
				break;
			case temperature:
				val = temperature;
				break;
			case vignette:
				val = vignette;
				break;
			case tint:
				val = tint;
				break;
			case shadow:
				val = shadow;
				break;
			case highlight:
				val = highlight;
				break;
			case fade:
				val = fade;
				break;
			case lightSensation:
				val = lightSensation;
				break;
			case graininess:
				val = graininess;
				break;
			case exposure:
				val = exposure;
				break;
			default:
				return 0;
		}
		// Truncates the stored value times 100, so -0.256 gives -25. A NaN field casts to 0, the
		// same result as an unmatched menu.
		return (int) (val * 100.0f);

	}

	public void bindGraininess(ExtFilterSeekBar seekBar) {
		seekBar.setDefaultValue(0);
		seekBar.setChangedByHand(!Float.isNaN(graininess));
		// Uses the same 0..1 scaling and NaN-to-0 cast as bindFade.
		seekBar.setProgress((int) (seekBar.getMax() * graininess));
	}

	public void bindHighlight(ExtFilterSeekBar seekBar) {
		seekBar.setDefaultValue(defaultProgress);
		float pVal = seekBar.getMax() * (highlight - (-1f)) / 2f;
		if (Float.isNaN(pVal)) {
			pVal = seekBar.getMax() / 2f;
			seekBar.setChangedByHand(false);
		} else {
			seekBar.setChangedByHand(true);
		}
		seekBar.setProgress((int) pVal);
	}

	public void setDefaultProgress(SeekBar seekBar) {
		// Uses integer half, so max 101 gives 50.
		defaultProgress = seekBar.getMax() / 2;
	}

	public void loadFrom(IMediaParamImp param) {
		// A null source leaves every field unchanged.
		if (param == null) return;
		brightness = param.getBrightness();
		contrast = param.getContrast();
		saturation = param.getSaturation();
		sharpen = param.getSharpen();
		temperature = param.getTemperature();
		vignette = param.getVignette();
		tint = param.getTintValue();
		highlight = param.getHighlightsValue();
		shadow = param.getShadowsValue();
		graininess = param.getGraininess();
		lightSensation = param.getLightSensation();
		fade = param.getFade();
		exposure = param.getExposure();
		vignetteId = param.getVignetteId();
	}

	public void bindLightSensation(ExtFilterSeekBar seekBar) {
		seekBar.setDefaultValue(defaultProgress);
		float pVal = seekBar.getMax() * (lightSensation - (-1f)) / 2f;
		if (Float.isNaN(pVal)) {
			pVal = seekBar.getMax() / 2f;
			seekBar.setChangedByHand(false);
		} else {
			seekBar.setChangedByHand(true);
		}
		seekBar.setProgress((int) (pVal));
	}

	/**
	 * 将view显示在中间
	 *
	 * @param view
	 */
	public void scrollToCenter(View view, HorizontalScrollView horizontalScrollView) {
		Rect rectOfView = new Rect();
		// Both rectangles are in screen coordinates, so their centers can be compared directly.
		// The parent is cast to ViewGroup and must be one.
		view.getGlobalVisibleRect(rectOfView);

		Rect rectOfHSViewGroup = new Rect();
		((ViewGroup) view.getParent()).getGlobalVisibleRect(rectOfHSViewGroup);

		int groupHalfWidth = (rectOfHSViewGroup.right - rectOfHSViewGroup.left) / 2;
		int viewHalfWidth = (rectOfView.right - rectOfView.left) / 2;
		// Scrolls by the view's center minus the parent's center. For example, a parent at left 0
		// and width 400 has its center at 200, and a view at left 300 and width 100 has its center
		// at 350, so the scroll is by 150.
		horizontalScrollView.smoothScrollBy(-((rectOfHSViewGroup.left + groupHalfWidth) - (rectOfView.left + viewHalfWidth)), 0);
	}

	public void saveTo(IMediaParamImp param) {
		// Writes every field, NaN included, so unset values are passed on as NaN.
		if (null != param) {
			param.setBrightness(brightness);
			param.setContrast(contrast);
			param.setSaturation(saturation);
			param.setSharpen(sharpen);
			param.setTemperature(temperature);
			param.setTintValue(tint);
			param.setHighlightsValue(highlight);
			param.setShadowsValue(shadow);
			param.setGraininess(graininess);
			param.setLightSensation(lightSensation);
			param.setFade(fade);
			param.setVignette(vignette);
			param.setVignetteId(vignetteId);
			param.setExposure(exposure);
		}
	}

	public void reset() {
		// Restores the same NaN and -1 values the field initializers use; menuStatue and
		// defaultProgress keep their values.
		brightness = Float.NaN;
		contrast = Float.NaN;
		saturation = Float.NaN;
		sharpen = Float.NaN;
		vignette = Float.NaN;
		temperature = Float.NaN;
		tint = Float.NaN;
		highlight = Float.NaN;
		shadow = Float.NaN;
		graininess = Float.NaN;
		lightSensation = Float.NaN;
		fade = Float.NaN;
		exposure = Float.NaN;
		vignetteId = -1;
	}

	public void bindSaturation(ExtFilterSeekBar seekBar) {
		seekBar.setDefaultValue(defaultProgress);
		float pVal = seekBar.getMax() * (saturation - (-1f)) / 2f;
		if (Float.isNaN(pVal)) {
			pVal = seekBar.getMax() / 2f;
			seekBar.setChangedByHand(false);
		} else {
			seekBar.setChangedByHand(true);
		}
		seekBar.setProgress((int) (pVal));
	}

	/**
	 * progress is taken as 0..1. Centered fields store 2*progress-1, so 0.75 gives 0.5 and 0.5
	 * gives 0, while one-sided fields store progress unchanged. Returns the string resource for
	 * the adjusted item's label; an unmatched menuStatue writes nothing and returns the brightness
	 * label.
	 */
	public int setCurrentValue(float progress) {

		if (menuStatue == FilterConfigFragment.MenuStatue.brightness) {
			this.brightness = 2f * progress-1;
			return R.string.filter_config_brightness;
		}

		if (menuStatue == FilterConfigFragment.MenuStatue.contrast) {
			this.contrast = 2f * progress-1;
			return R.string.filter_config_contrast;
		}


		if (menuStatue == FilterConfigFragment.MenuStatue.saturation) {
			this.saturation = 2f * progress-1;
			return R.string.filter_config_saturation;
		}


		if (menuStatue == FilterConfigFragment.MenuStatue.sharpen) {
			this.sharpen = progress;
			return R.string.filter_config_sharpness;
		}


		if (menuStatue == FilterConfigFragment.MenuStatue.temperature) {
			this.temperature = 2f * progress-1;
			return R.string.filter_config_temperature;
		}

		if (menuStatue == FilterConfigFragment.MenuStatue.tint) {
			this.tint = 2f * progress-1;
			return R.string.filter_config_tint;
		}

		if (menuStatue == FilterConfigFragment.MenuStatue.vignette) {
			// Goes through setVignetteValue so that vignetteId follows the new value.
			setVignetteValue(progress);
			return R.string.filter_config_vignette;
		}

		if (menuStatue == FilterConfigFragment.MenuStatue.highlight) {
			this.highlight = 2f * progress-1;
			return R.string.filter_config_highlight;
		}

		if (menuStatue == FilterConfigFragment.MenuStatue.shadow) {
			this.shadow = 2f * progress-1;
			return R.string.text_style_shadow;
		}

		if (menuStatue == FilterConfigFragment.MenuStatue.graininess) {
			this.graininess = progress;
			return R.string.filter_config_graininess;
		}

		if (menuStatue == FilterConfigFragment.MenuStatue.lightSensation) {
			this.lightSensation = 2f * progress-1;
			return R.string.filter_config_light_sensation;
		}

		if (menuStatue == FilterConfigFragment.MenuStatue.fade) {
			this.fade = progress;
			return R.string.filter_config_fade;
		}

		if (menuStatue == FilterConfigFragment.MenuStatue.exposure) {
			this.exposure = 2f * progress-1;
			return R.string.filter_config_exposure;
		}
		return R.string.filter_config_brightness;
	}

	public void bindShadow(ExtFilterSeekBar seekBar) {
		seekBar.setDefaultValue(defaultProgress);
		float pVal = seekBar.getMax() * (shadow - (-1f)) / 2f;
		if (Float.isNaN(pVal)) {
			pVal = seekBar.getMax() / 2f;
			seekBar.setChangedByHand(false);
		} else {
			seekBar.setChangedByHand(true);
		}
		seekBar.setProgress((int) pVal);
	}

	/**
	 * 锐度
	 *
	 * @param seekBar
	 */
	public void bindSharpen(ExtFilterSeekBar seekBar) {
		seekBar.setDefaultValue(0);
		seekBar.setChangedByHand(!Float.isNaN(sharpen));
		seekBar.setProgress((int) (seekBar.getMax() * (sharpen)));

	}

	public void bindTemperature(ExtFilterSeekBar seekBar) {
		seekBar.setDefaultValue(defaultProgress);
		float pVal = seekBar.getMax() * (temperature - (-1f)) / 2f;
		if (Float.isNaN(pVal)) {
			pVal = seekBar.getMax() / 2f;
			seekBar.setChangedByHand(false);
		} else {
			seekBar.setChangedByHand(true);
		}
		seekBar.setProgress((int) (pVal));
	}

	public void bindTint(ExtFilterSeekBar seekBar) {
		seekBar.setDefaultValue(defaultProgress);
		float pVal = seekBar.getMax() * (tint - (-1f)) / 2f;
		if (Float.isNaN(pVal)) {
			pVal = seekBar.getMax() / 2f;
			seekBar.setChangedByHand(false);
		} else {
			seekBar.setChangedByHand(true);
		}
		seekBar.setProgress((int) (pVal));
	}

	public void bindVignette(ExtFilterSeekBar seekBar) {
		seekBar.setDefaultValue(defaultProgress);
		float pVal = seekBar.getMax() * (vignette - (-1f)) / 2f;
		if (Float.isNaN(pVal)) {
			pVal = seekBar.getMax() / 2f;
			seekBar.setChangedByHand(false);
		} else {
			seekBar.setChangedByHand(true);
		}
		seekBar.setProgress((int) (pVal));
	}

	/**
	 * Uses an exact comparison with 0, so only progress 0.5 gives 0 and clears the id. Any other
	 * value, NaN included, sets the fixed id.
	 */
	private void setVignetteValue(float val) {
		this.vignette = 2f * val-1;
		if (this.vignette != 0f) {
			vignetteId = 65553;
		} else {
			vignetteId = -1;
		}
	}
}
