/*
 * Maps the selected ratio type code to a width-to-height ratio for the canvas; the code starts at
 * -2, which gives 9:16 portrait.
 */
package com.pelvovik.demo.text.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ProportionFragmentViewModel extends ViewModel {

    private MutableLiveData<Integer> ratioType = new MutableLiveData<>(-2);

    /**
     * Returns width divided by height; e.g. code -1 gives 16/9 ≈ 1.78 and code 7 gives 37/20 =
     * 1.85. Unlisted codes, including 0 and 1, fall back to 9/16. The value is unboxed, so a null
     * placed in ratioType throws NullPointerException.
     */
    public float getAspectRatio() {
        float ratio = 0;
        int choose = ratioType.getValue();
        switch (choose) {
            case -2:
                ratio = 9f / 16;
                break;
            case -1:
                ratio = (float) 16 / 9;
                break;
            case 2:
                ratio = 1f;
                break;
            case 5:
                ratio = 6f / 7;
                break;
            case 6:
                ratio = 4f / 5;
                break;
            case 3:
                ratio = 4f / 3;
                break;
            case 4:
                ratio = 3f / 4;
                break;
            case 7:
                ratio = (float) 37 / 20;
                break;
            case 8:
                ratio = 2f;
                break;
            case 9:
                ratio = (float) 2 / 3;
                break;
            case 10:
                ratio = (float) 47 / 20;
                break;
            case 11:
                ratio = (float) 3 / 2;
                break;
            case 12:
                ratio = (float) 3 / 5;
                break;
            case 13:
                ratio = (float) 5 / 7;
                break;
            case 14:
                ratio = (float) 5 / 8;
                break;
            default:
                ratio = 9f / 16;
                break;
        }
        return ratio;
    }


    public MutableLiveData<Integer> getRatioType() {
        return ratioType;
    }


}
