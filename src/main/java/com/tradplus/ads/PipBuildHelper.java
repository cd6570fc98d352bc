/*
 * Keeps an ordered list of overlay pips (images, media, three caption kinds, dewatermarks,
 * doodles, single and multiple effects, particles) and sends each build, add, attach and delete to
 * type-specific code through instanceof chains. build stores the preview size, caption render
 * config and for_ group and prepares every listed pip. addPip then lists a pip and inserts its
 * visuals through PipEditorHelper, reusing what build stored, so build must run first. attachPip
 * relinks visuals that are already bound, and deletePip unlinks and releases them. List changes
 * lock this helper, while media and dewatermark insertion and attachPip also lock the host.
 */
package com.tradplus.ads;

import android.content.Context;
import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.annotation.Option;
import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectMultiple;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.Particle;
import com.alvaza.models.Pip;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.models.internal.case_;
import com.alvaza.models.internal.else__2;
import com.alvaza.models.internal.for_;
import com.alvaza.models.internal.new_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PipBuildHelper {

    /**
     * Set only by build. addPip reads it for captions, dewatermarks and doodles, so it is null
     * until build has run once.
     */
    private BaseVirtual.Size previewSize;

    /**
     * Supplies the video objects, the for_ group, the group editor and the group root. attachPip
     * and the *Locked methods also use it as a lock.
     */
    private final SceneSource editorHost;

    /**
     * Does the actual visual-tree inserts and removals. build re-prepares it with the current
     * config before any pip is processed.
     */
    private PipEditorHelper editorHelper;

    /**
     * Order matters here: index 0 and the last entry feed firstInsertAt and getLastInsertAt, and
     * addPip can insert at a given index. This is a plain ArrayList, guarded only by the
     * synchronized methods of this class.
     */
    private List<Pip> pips;

    /**
     * Caption render config from the latest build, reused when addPip converts captions.
     */
    private CaptionFrameBuilder renderConfig;
    /**
     * for_ group read from the host in build and passed to media building.
     */
    private for_ forGroup;

    /**
     * The pip list starts empty and the editor helper is bound to the same host, so both work
     * against the same group editor.
     */
    public PipBuildHelper(SceneSource editorHost) {
        this.editorHost = editorHost;
        pips = new ArrayList<>();
        editorHelper = new PipEditorHelper(editorHost);
    }

    /**
     * 进行pip的构建，考虑了集合类型的处理
     */
    public void build(final Context ctx, BaseVirtual.Size s, boolean reset, final CaptionFrameBuilder captionRender, boolean initBind) {
        // Stored before anything else, so later addPip calls convert captions and size doodles
        // against this same preview size and config.
        previewSize = s;
        renderConfig = captionRender;
        List<VideoObject> list = editorHost.getVideoObjects();
        for_ group = editorHost.getForGroup();
        forGroup = group;
        // The helper is prepared before the loop so the per-pip work below sees the new size,
        // render config and group.
        editorHelper.prepare(captionRender, s, group);
        // Releases without clearing: media pips get E() and then d() via refreshInternals, but
        // every pip stays listed and is rebuilt below.
        releasePips(false);
        int sz = pips.size();
        for (int i = 0; i < sz; i++) {
            final Pip object = pips.get(i);
            // PEImageObject is tested before MediaObject so an image pip takes its own branch,
            // which builds the media object it wraps rather than the pip itself.
            if (object instanceof PEImageObject) {
                PEImageObject pImage = (PEImageObject) object;
                MediaBuildHelper.build(pImage.getInternal(), list, previewSize, forGroup);
            } else if (object instanceof MediaObject) {
                MediaObject pImage = (MediaObject) object;
                MediaBuildHelper.build(pImage, list, previewSize, forGroup);
            } else if (object instanceof CaptionLiteObject || object instanceof CaptionObject || object instanceof CaptionExtObject) {
                new_ internal = (new_) object;
                CaptionSubtitleUtil.convertCaption(internal, s, captionRender, initBind, true);
            } else if (object instanceof DewatermarkObject) {
                DewatermarkObject dewatermark = (DewatermarkObject) object;
                DewatermarkHelper.applyPreviewSize(dewatermark, previewSize);
            } else if (object instanceof Doodle) {
                // doodles need no preparation here
            } else if (object instanceof EffectInfo) {
                // Effect pips are built without the preview size or config. addPip runs the same
                // builders again before inserting their visuals.
                EffectPipHelper.buildEffectInfo((EffectInfo) object);
            } else if (object instanceof EffectMultiple) {
                EffectPipHelper.buildEffectMultiple((EffectMultiple) object);
            } else if (object instanceof Particle) {
            }
        }
    }

    /**
     * Null-tolerant lookup: a null pip yields null instead of throwing.
     */
    public VisualM insertAtOf(Pip object) {
        VisualM root = null;
        if (object != null) {
            root = object.getInsertAtImp();
        }
        return root;
    }

    public VisualM firstInsertAt() {
        if (pips.size() == 0) {
            return null;
        }
        return pips.get(0).getInsertAtImp();
    }

    /**
     * Only the upper bound is checked. Position 3 on a three-item list returns null, but a
     * negative position reaches List.get, which throws IndexOutOfBoundsException, so callers must
     * pass a non-negative index.
     */
    public VisualM getInsertAtByIndex(int position) {
        if (position >= pips.size()) {
            return null;
        }
        return insertAtOf(pips.get(position));
    }

    /**
     * The apply* methods delegate straight to PipEditorHelper. They take no lock here and do not
     * touch the pip list, so use addPip when the overlay must also be tracked.
     */
    public void applyDoodle(Doodle doodle, VisualM rootBg, boolean reset) {
        editorHelper.applyDoodle(doodle, rootBg, reset);
    }

    public void applyDewatermark(DewatermarkObject dewatermark, VisualM rootBg, boolean reset) {
        editorHelper.applyDewatermark(dewatermark, rootBg, reset);
    }

    public void applyEffectInfo(EffectInfo filter, VisualM rootBg, boolean reset) {
        editorHelper.applyEffectInfo(filter, rootBg, reset);
    }

    public void applyEffectMultiple(EffectMultiple filterMultiple, VisualM rootBg, boolean reset) {
        editorHelper.applyEffectMultiple(filterMultiple, rootBg, reset);
    }

    public void applyImage(PEImageObject pImage, VisualM rootBg, boolean reset, @Option int option, boolean refresh) {
        editorHelper.applyImage(pImage, rootBg, reset, option, refresh);
    }

    /**
     * Unlike build, this empties the list after releasing media internals, so the trailing
     * refreshInternals finds nothing to refresh.
     */
    public void clearPips() {
        releasePips(true);
    }

    public void applyParticle(Particle particle, VisualM rootBg, boolean reset) {
        editorHelper.applyParticle(particle, rootBg, reset);
    }

    /**
     * Only image and media pips hold internals that get E(); other overlay kinds are left alone.
     * Reading the size once up front holds because nothing is removed inside the loop.
     */
    private void releasePips(boolean clear) {
        for (int i = 0, size = pips.size(); i < size; i++) {
            Pip pip = pips.get(i);
            if (pip instanceof PEImageObject) {
                PEImageObject pImage = (PEImageObject) pip;
                pImage.getInternalObj().E();
            } else if (pip instanceof MediaObject) {
                MediaObject internal = (MediaObject) pip;
                internal.getInternalObj().E();
            }
        }
        // Clearing happens after the loop so every media internal is released before its pip is
        // dropped.
        if (clear)
            pips.clear();
        refreshInternals();
    }

    /**
     * Each branch removes the pip from the list and then releases whatever its type bound to it.
     * Removal goes through List.remove(Object), so the same or an equal instance must be passed. A
     * null or unknown pip is only logged and stays listed.
     */
    public synchronized void deletePip(Pip object, boolean refresh) {
        if (object instanceof PEImageObject) {
            PEImageObject pImage = (PEImageObject) object;
            // An image pip is unbound through the media object it wraps, but the list entry
            // removed is the image pip itself.
            removeMediaBinding(pImage.getInternal(), refresh);
            pips.remove(pImage);
        } else if (object instanceof MediaObject) {
            removeMediaBinding((MediaObject) object, refresh);
            pips.remove(object);
        } else if (object instanceof CaptionLiteObject) {
            pips.remove(object);
            CaptionLiteObject captionLite = (CaptionLiteObject) object;
            // Released against the host's group editor, after the pip is already off the list.
            CaptionBindingManager.releaseCaption(editorHost.getGroupEditor(), captionLite, null);
        } else if (object instanceof CaptionExtObject) {
            pips.remove(object);
            CaptionExtObject captionExt = (CaptionExtObject) object;
            CaptionSeo captionSeo = captionExt.getBindInternalObject();
            // A caption ext with no binding is simply dropped from the list. Otherwise its
            // visibility goes through the updater resolved below, and the binding is recycled even
            // when no updater is found.
            if (captionSeo != null) {
                CaptionUpdater captionUpdater = resolveVirtualView(captionExt);
                if (captionUpdater != null) {
                    CaptionSeoUtils.setCaptionsVisible(captionUpdater, captionSeo, refresh);
                } else {
                    Log.e("PIPBuildHelper", "deletePip: virtualView is null");
                }
                captionSeo.recycle();
            }
        } else if (object instanceof CaptionObject) {
            pips.remove(object);
            CaptionObject captionEx = (CaptionObject) object;
            // Each map value is one list of caption visuals. All of them are removed before the
            // map is cleared, so a later attachPip iterates an empty map instead of stale visuals.
            HashMap<String, List<SEO>> bindInternalObject = (HashMap<String, List<SEO>>) captionEx.getBindInternalObject();
            if (bindInternalObject != null) {
                Set<Map.Entry<String, List<SEO>>> entries = bindInternalObject.entrySet();
                for (Map.Entry<String, List<SEO>> d : entries) {
                    List<SEO> seos = d.getValue();
                    editorHelper.removeCaptions(seos, refresh);
                }
                bindInternalObject.clear();
            }
        } else if (object instanceof DewatermarkObject) {
            pips.remove(object);
            // The insertion visual is unlinked first. The bound blend or animation object is then
            // released according to its own type, and the binding is cleared so later calls find
            // nothing bound.
            VisualM visualM = object.getInsertAtImp();
            if (visualM != null) {
                editorHelper.removeVisual(visualM, refresh);
            }
            Object o = object.getBindObject();
            if (o instanceof else__2) {
                else__2 blendInfo = (else__2) o;
                blendInfo.d();
            } else if (o instanceof AnimationEffects) {
                ((AnimationEffects) o).s();
            }
            ((DewatermarkObject) object).bindInternalObject(null);
        } else if (object instanceof EffectInfo) {
            pips.remove(object);
            // The visual leaves the tree before s() is called on it. With no visual, only the
            // binding is cleared.
            VisualM visualM = object.getInsertAtImp();
            if (visualM != null) {
                editorHelper.removeVisual(visualM, refresh);
                visualM.s();
            }
            ((EffectInfo) object).bindInternalObject(null);
        } else if (object instanceof EffectMultiple) {
            pips.remove(object);
            EffectMultiple filterMultiple = (EffectMultiple) object;
            // Each case_ in a List binding has its animation unlinked and s() called, and then its
            // own binding is reset through a(null). A binding that is not a List is skipped, and
            // only the pip binding is cleared.
            Object o = object.getBindObject();
            if (o instanceof List) {
                List<case_> fList = (List<case_>) o;
                for (int i = 0, size = fList.size(); i < size; i++) {
                    case_ f = fList.get(i);
                    Object o1 = f.getBindObject();
                    if (o1 instanceof AnimationEffects) {
                        AnimationEffects animationEffects = (AnimationEffects) o1;
                        editorHelper.removeVisual(animationEffects, refresh);
                        animationEffects.s();
                    }
                    f.a(null);
                }
            }
            filterMultiple.bindInternalObject(null);
        } else if (object instanceof Particle) {
            pips.remove(object);
            // Particles and doodles are recycled only when they have an insertion visual. One that
            // was never inserted is just dropped from the list.
            VisualM visualM = object.getInsertAtImp();
            if (visualM != null) {
                editorHelper.removeVisual(visualM, refresh);
                ((Particle) object).recycle();
            }
        } else if (object instanceof Doodle) {
            pips.remove(object);
            VisualM visualM = object.getInsertAtImp();
            if (visualM != null) {
                editorHelper.removeVisual(visualM, refresh);
                ((Doodle) object).recycle();
            }
        } else {
            Log.e("PIPBuildHelper", "deletePip: " + object);
        }
    }

    /**
     * When the host has no group editor, no scene removal happens, yet deletePip still drops the
     * pip from the list.
     */
    private synchronized void removeMediaBinding(MediaObject object, boolean refresh) {
        if (editorHost.getGroupEditor() != null) {
            MediaObjectHelper.removeFromScene(editorHost, object, refresh);
        }
    }

    public void applyCaptionLite(CaptionLiteObject captionLite, VisualM root, boolean reset) {
        editorHelper.applyCaptionLite(captionLite, root, reset);
    }

    public void applyCaptionExt(CaptionUpdater updater, CaptionExtObject captionExt, VisualM root, boolean reset) {
        editorHelper.applyCaptionExt(updater, captionExt, root, reset);
    }

    /**
     * contains uses equals. Returns true only when the pip was actually appended.
     */
    public synchronized boolean addPipIfAbsent(Pip pip) {
        if (!pips.contains(pip)) {
            return pips.add(pip);
        }
        return false;
    }

    /**
     * A target of 0 or more inserts at that index with no duplicate check, and a target above the
     * list size makes ArrayList.add throw. A negative target appends only if the pip is absent. In
     * both cases the type-specific insertion below still runs, even when the pip was already
     * listed.
     */
    public synchronized void addPip(Pip pip, VisualM rootBg, int target, boolean reset, @Option int option, boolean refresh) {
        if (target >= 0) {
            pips.add(target, pip);
        } else {
            addPipIfAbsent(pip);
        }
        if (pip instanceof PEImageObject) {
            PEImageObject pImage = (PEImageObject) pip;
            // Goes through applyMediaLocked, which holds the host lock and does nothing without a
            // group editor; the pip stays listed in that case.
            applyMediaLocked(pImage.getInternal(), rootBg, reset, option, refresh);
        } else if (pip instanceof MediaObject) {
            MediaObject pImage = (MediaObject) pip;
            applyMediaLocked(pImage, rootBg, reset, option, refresh);
        } else if (pip instanceof CaptionLiteObject) {
            CaptionLiteObject captionLite = (CaptionLiteObject) pip;
            // Converted with the size and config stored by build. Only a List result is inserted.
            // Any audio bound to the caption is then added to the group editor before one editor
            // refresh.
            Object o = CaptionSubtitleUtil.convertCaption(captionLite, previewSize, renderConfig, false, false);
            if (o instanceof List) {
                List<SEO> list = (List<SEO>) o;
                editorHelper.insertCaptions(list, rootBg, reset, refresh);
                List<AudioObject> bindInternalAudioList = captionLite.getBindInternalAudioList();
                if (bindInternalAudioList != null) {
                    for (int i = 0, size = bindInternalAudioList.size(); i < size; i++) {
                        AudioObject audioObject = bindInternalAudioList.get(i);
                        editorHost.getGroupEditor().addAudio(audioObject);
                    }
                }
                editorHost.getGroupEditor().refresh();
            }
        } else if (pip instanceof CaptionExtObject) {
            CaptionExtObject caption = (CaptionExtObject) pip;
            // When no updater resolves, the method returns early and leaves the pip in the list
            // with nothing inserted.
            CaptionUpdater captionUpdater = resolveVirtualView(caption);
            if (captionUpdater == null) {
                Log.e("PIPBuildHelper", "addPip: virtualView is null");
                return;
            }
            // With refresh set, the caption is rebuilt through the updater. Otherwise it is
            // converted afresh and its mask, caption and label visuals are inserted in that order
            // under rootBg. Both paths end with one updater refresh.
            if (refresh) {
                CaptionExtHelper.rebuild(captionUpdater, caption, previewSize, renderConfig, false);
            } else {
                caption.getBindInternalObject();
                Object o = CaptionSubtitleUtil.convertCaption((new_) pip, previewSize, renderConfig, false, false);
                CaptionSeo seo = (CaptionSeo) o;
                applyCaptionSeo(captionUpdater, seo, rootBg, reset, refresh);
            }
            captionUpdater.refresh();
        } else if (pip instanceof DewatermarkObject) {
            DewatermarkObject dewatermark = (DewatermarkObject) pip;
            applyDewatermarkLocked(dewatermark, rootBg, reset, refresh);
        } else if (pip instanceof EffectInfo) {
            EffectInfo effect = (EffectInfo) pip;
            // Built first so the binding exists. Only a case_ binding whose own binding is an
            // AnimationEffects is inserted; any other shape is skipped without a log.
            EffectPipHelper.buildEffectInfo(effect);
            Object o = effect.getBindObject();
            if (o instanceof case_) {
                Object d = ((case_) o).getBindObject();
                if (d instanceof AnimationEffects) {
                    editorHelper.insertVisual((AnimationEffects) d, rootBg, reset, refresh);
                }
            }
        } else if (pip instanceof EffectMultiple) {
            EffectMultiple effect = (EffectMultiple) pip;
            // Same as the single effect, except that every AnimationEffects in the bound case_
            // list is inserted against the same rootBg.
            EffectPipHelper.buildEffectMultiple(effect);
            Object o = effect.getBindObject();
            if (o instanceof List) {
                List<case_> list = (List<case_>) o;
                for (int i = 0, size = list.size(); i < size; i++) {
                    case_ c = list.get(i);
                    Object o1 = c.getBindObject();
                    if (o1 instanceof AnimationEffects) {
                        editorHelper.insertVisual((AnimationEffects) o1, rootBg, reset, refresh);
                    }
                }
            }
        } else if (pip instanceof Particle) {
            // A particle contributes its ParticleEffect as the visual.
            Particle doodle = (Particle) pip;
            ParticleEffect effect = doodle.getEffect();
            editorHelper.insertVisual(effect, rootBg, reset, refresh);
        } else if (pip instanceof Doodle) {
            Doodle doodle = (Doodle) pip;
            // Sized from the stored preview size before insertion. Its config and drawing are
            // refreshed only once it is in the tree.
            doodle.setPreviewSize(previewSize.width, previewSize.height);
            editorHelper.insertVisual(doodle.getDoodleObject(), rootBg, reset, refresh);
            doodle.refreshConfig(false);
            doodle.refresh(false, true);
        }
    }

    /**
     * Locks this helper first, then the host. Keep that order in new code that needs both locks,
     * since attachPip takes the host lock on its own.
     */
    private synchronized void applyMediaLocked(MediaObject object, VisualM root, boolean reset, @Option int option, boolean refresh) {
        synchronized (editorHost) {
            if (editorHost.getGroupEditor() == null) return;
            editorHelper.applyMedia(object, root, reset, option, refresh);
        }
    }

    /**
     * Applies the stored preview size, then inserts the bound visual. For an else__2 binding, the
     * blend visual from b() is inserted only when the M from c() has n() below o(); otherwise
     * nothing is inserted. An AnimationEffects binding is always inserted. Returns quietly when
     * the host has no group editor.
     */
    private synchronized void applyDewatermarkLocked(DewatermarkObject object, VisualM root, boolean reset, boolean refresh) {
        synchronized (editorHost) {
            if (editorHost.getGroupEditor() == null) return;
            DewatermarkHelper.applyPreviewSize(object, previewSize);
            Object o = object.getBindObject();
            if (o instanceof else__2) {
                else__2 blendInfo = (else__2) o;
                M m = blendInfo.c();
                if(m.n()<m.o()) {
                    editorHelper.insertVisual(blendInfo.b(), root, reset, refresh);
                }
            } else if (o instanceof AnimationEffects) {
                AnimationEffects animationEffects = (AnimationEffects) o;
                editorHelper.insertVisual(animationEffects, root, reset, refresh);
            }
        }
    }

    /**
     * Looks only at the last pip. Media pips answer through their internal j(), and the types that
     * keep an insertion visual return it. The rest are read from their bound object. Returns null
     * for an empty list or any unhandled shape.
     */
    public VisualM getLastInsertAt() {
        if (pips.size() == 0) {
            return null;
        }
        Pip pip = pips.get(pips.size() - 1);
        if (pip instanceof PEImageObject) {
            PEImageObject pImage = (PEImageObject) pip;
            VisualM root = pImage.getInternalObj().j();
            return root;
        } else if (pip instanceof MediaObject) {
            MediaObject pImage = (MediaObject) pip;
            VisualM root = pImage.getInternalObj().j();
            return root;
        } else if (pip instanceof DewatermarkObject) {
            DewatermarkObject dewatermark = (DewatermarkObject) pip;
            return dewatermark.getInsertAtImp();
        } else if (pip instanceof Doodle) {
            Doodle dewatermark = (Doodle) pip;
            return dewatermark.getInsertAtImp();
        } else if (pip instanceof EffectInfo) {
            EffectInfo dewatermark = (EffectInfo) pip;
            return dewatermark.getInsertAtImp();
        } else if (pip instanceof EffectMultiple) {
            EffectMultiple dewatermark = (EffectMultiple) pip;
            return dewatermark.getInsertAtImp();
        } else {
            // Captions and particles land here. A List binding yields its last element, so [a, b,
            // c] returns c, and an empty list gives null.
            Object o = pip.getBindObject();
            if (o instanceof List) {
                List list = (List) o;
                if (list.size() > 0) {
                    VisualM o1 = (VisualM) list.get(list.size() - 1);
                    return o1;
                }
            } else if (o instanceof HashMap) {
                // The last non-empty list met during iteration wins, so {k1:[x, y], k2:[]} gives
                // y. HashMap iteration follows hashing, not insertion, so with several non-empty
                // lists the one picked need not be the most recently added.
                HashMap<String, List> map = (HashMap<String, List>) o;
                Set<Map.Entry<String, List>> set = map.entrySet();
                List s = null;
                for (Map.Entry<String, List> c : set) {
                    List value = c.getValue();
                    if (value.size() > 0) {
                        s = value;
                    }
                }
                if (s != null) {
                    if (s.size() > 0) {
                        VisualM o1 = (VisualM) s.get(s.size() - 1);
                        return o1;
                    }
                }
            } else if (o instanceof CaptionSeo) {
                // A CaptionSeo reports its own trailing visual.
                VisualM o1 = ((CaptionSeo) o).getAfterInsertAt();
                return o1;
            }
        }
        return null;
    }

    /**
     * Calls d() on the internal of every image and media pip and ignores other kinds. The for-each
     * takes no lock, so a concurrent change to the list may make ArrayList throw
     * ConcurrentModificationException.
     */
    public void refreshInternals() {
        for (Pip object : pips) {
            if (object instanceof PEImageObject) {
                PEImageObject p = (PEImageObject) object;
                p.getInternalObj().d();
            } else if (object instanceof MediaObject) {
                MediaObject m = (MediaObject) object;
                m.getInternalObj().d();
            }
        }
    }

    /**
     * Relinks visuals already bound to the pip, all under the host lock. With a non-null root,
     * each visual attaches to that root using the caller's reset. With a null root, visuals are
     * chained after the group root's getInsertAtAfter(4) result with reset forced to true. Returns
     * false when there is no group editor, a caption has no binding, a multi-effect has none, or
     * the type is unknown.
     */
    public boolean attachPip(Pip pip, VisualM root, boolean reset, boolean refresh) {
        synchronized (editorHost) {
            GroupEditor groupEditor = editorHost.getGroupEditor();
            if (groupEditor == null) {
                return false;
            }
            if (pip instanceof PEImageObject) {
                PEImageObject p = (PEImageObject) pip;
                return updateMediaObject(p.getInternal(), root, reset, refresh);
            } else if (pip instanceof MediaObject) {
                MediaObject p = (MediaObject) pip;
                return updateMediaObject(p, root, reset, refresh);
            } else if (pip instanceof CaptionLiteObject) {
                List<SEO> bindInternalObject = ((CaptionLiteObject) pip).getBindInternalObject();
                if (bindInternalObject == null) {
                    return false;
                }
                if (root == null) {
                    // chain the captions one after another
                    VisualM before = editorHost.getGroupRoot().getInsertAtAfter(4);
                    for (VisualM caption : bindInternalObject) {
                        caption.a(before, true, refresh);
                        before = caption;
                    }
                } else {
                    // With an explicit root, every caption attaches to that same root instead of
                    // after its predecessor.
                    for (VisualM caption : bindInternalObject) {
                        caption.a(root, reset, refresh);
                    }
                }
            } else if (pip instanceof CaptionExtObject) {
                CaptionSeo bindInternalObject = ((CaptionExtObject) pip).getBindInternalObject();
                if (bindInternalObject == null) {
                    return false;
                }
                List<SEO> maskCaption = bindInternalObject.getMaskCaption();
                List<SEO> captionList = bindInternalObject.getCaptionList();
                List<LabelObject> labelObjectList = bindInternalObject.getLabelObjectList();
                // Mask captions, then captions, then labels form one chain, so the labels end up
                // after the last caption. Null lists are skipped without breaking the chain.
                if (root == null) {
                    VisualM before = editorHost.getGroupRoot().getInsertAtAfter(4);
                    if (maskCaption != null) {
                        for (VisualM caption : maskCaption) {
                            caption.a(before, true, refresh);
                            before = caption;
                        }
                    }
                    if (captionList != null) {
                        for (VisualM caption : captionList) {
                            caption.a(before, true, refresh);
                            before = caption;
                        }
                    }
                    if (labelObjectList != null) {

                        for (LabelObject label : labelObjectList) {
                            label.a(before, true, refresh);
                            before = label;
                        }
                    }
                } else {
                    if (maskCaption != null) {
                        for (VisualM caption : maskCaption) {
                            caption.a(root, reset, refresh);
                        }
                    }
                    if (captionList != null) {
                        for (VisualM caption : captionList) {
                            caption.a(root, reset, refresh);
                        }
                    }
                    if (labelObjectList != null) {
                        for (LabelObject caption : labelObjectList) {
                            caption.a(root, reset, refresh);
                        }
                    }
                }
            } else if (pip instanceof CaptionObject) {
                HashMap<String, List<SEO>> bindInternalObject = ((CaptionObject) pip).getBindInternalObject();
                if (bindInternalObject == null) {
                    return false;
                }
                Set<Map.Entry<String, List<SEO>>> sotie = bindInternalObject.entrySet();
                // Each non-empty map value is chained on after the previous one, so the overall
                // order follows HashMap iteration across keys.
                if (root == null) {
                    VisualM groupRoot = editorHost.getGroupRoot().getInsertAtAfter(4);
                    for (Map.Entry<String, List<SEO>> d : sotie) {
                        List<SEO> captions = d.getValue();
                        if (captions == null || captions.size() <= 0) continue;
                        for (VisualM seo : captions) {
                            seo.a(groupRoot, true, refresh);
                            groupRoot = seo;
                        }
                    }
                } else {
                    for (Map.Entry<String, List<SEO>> d : sotie) {
                        List<SEO> captions = d.getValue();
                        if (captions == null || captions.size() <= 0) continue;
                        for (VisualM seo : captions) {
                            seo.a(root, reset, refresh);
                        }
                    }
                }
            } else if (pip instanceof DewatermarkObject) {
                DewatermarkObject dewatermark = (DewatermarkObject) pip;
                Object o = dewatermark.getBindObject();
                if (o instanceof AnimationEffects) {
                    AnimationEffects animationEffects = (AnimationEffects) o;
                    if (root != null) {
                        animationEffects.a(root, reset, refresh);
                    } else {
                        VisualM before = editorHost.getGroupRoot().getInsertAtAfter(4);
                        animationEffects.a(before, true, refresh);
                    }
                } else if (o instanceof else__2) {
                    // The blend visual is removed without refresh and then reinserted. Reset is
                    // forced to true when there is no root, matching the chaining paths.
                    else__2 blendInfo = (else__2) o;
                    BlendVisualM b = blendInfo.b();
                    editorHelper.removeVisual(b, false);
                    VisualM before = root != null ? root : editorHost.getGroupRoot().getInsertAtAfter(4);
                    editorHelper.insertVisual(b, before, root == null || reset, refresh);
                }
            } else if (pip instanceof Doodle) {
                // Doodles, single effects and particles share one pattern: when the pip has no
                // insertion visual, nothing is attached, yet true is still returned.
                VisualM o1 = pip.getInsertAtImp();
                if (o1 != null) {
                    if (root != null) {
                        o1.a(root, reset, refresh);
                    } else {
                        VisualM before = editorHost.getGroupRoot().getInsertAtAfter(4);
                        o1.a(before, true, refresh);
                    }
                }
            } else if (pip instanceof EffectInfo) {
                VisualM o1 = pip.getInsertAtImp();
                if (o1 != null) {
                    if (root != null) {
                        o1.a(root, reset, refresh);
                    } else {
                        VisualM before = editorHost.getGroupRoot().getInsertAtAfter(4);
                        o1.a(before, true, refresh);
                    }
                }
            } else if (pip instanceof EffectMultiple) {
                // A null or empty binding returns false. Entries without an insertion visual are
                // skipped, and in the chained case the next entry follows the last visual actually
                // attached.
                Object o = pip.getBindObject();
                if (o == null) return false;
                List<case_> c = (List<case_>) o;
                if (c.size() == 0) return false;
                if (root == null) {
                    VisualM before = editorHost.getGroupRoot().getInsertAtAfter(4);
                    for (case_ f : c) {
                        VisualM o1 = f.getInsertAtImp();
                        if (o1 != null) {
                            o1.a(before, true, refresh);
                            before = o1;
                        }
                    }
                } else {
                    for (case_ f : c) {
                        VisualM o1 = f.getInsertAtImp();
                        if (o1 != null) {
                            o1.a(root, reset, refresh);
                        }
                    }
                }
            } else if (pip instanceof Particle) {
                VisualM o1 = pip.getInsertAtImp();
                if (o1 != null) {
                    if (root != null) {
                        o1.a(root, reset, refresh);
                    } else {
                        VisualM before = editorHost.getGroupRoot().getInsertAtAfter(4);
                        o1.a(before, true, refresh);
                    }
                }
            } else {
                return false;
            }
        }
        // Reached by every handled type that did not return early, including cases where nothing
        // was attached.
        return true;
    }

    /**
     * Uses equals and returns -1 when the pip is absent.
     */
    public int indexOfPip(Pip pip) {
        return pips.indexOf(pip);
    }

    /**
     * Returns the live list itself, not a copy. Changes made through it bypass the synchronized
     * methods here.
     */
    public List<Pip> getPips() {
        return pips;
    }

    /**
     * Unlike applyMediaLocked, this takes no lock, does not check for a group editor and does not
     * add the media to the pip list.
     */
    public void applyMediaObject(MediaObject internal, VisualM root, boolean reset, @Option int option, boolean refresh) {
        editorHelper.applyMedia(internal, root, reset, option, refresh);
    }

    /**
     * Needs a visual from the internal's w(); otherwise it logs and returns false, so attachPip
     * reports failure. The k() animation list is copied before d() runs, so the animations
     * re-applied afterwards are the ones present before that call, whatever d() does to the
     * original list.
     */
    private boolean updateMediaObject(MediaObject object, VisualM rootBg, boolean reset, boolean refresh) {
        VisualM rootAttach = object.getInternalObj().w();
        if (rootAttach != null) {
            List<AnimationEffects> ans = object.getInternalObj().k();
            if (ans != null) {
                ans = new ArrayList<>(ans);
            }
            object.getInternalObj().d();
            // A null rootBg attaches after the group root's insertion point with reset true;
            // otherwise the caller's root and reset are used.
            if (rootBg == null) {
                VisualM before = editorHost.getGroupRoot().getInsertAtAfter(4);
                rootAttach.a(before, true, refresh);
            } else {
                rootAttach.a(rootBg, reset, refresh);
            }
            if (ans != null) {
                MediaObjectHelper.applyAnimations(editorHost, ans, object,reset ,refresh);
            }
            return true;
        } else {
            Log.e("PIPBuildHelper", "updateMediaObject: root is null ");
            return false;
        }
    }

    /**
     * Creates a new MGroupVisualListener on every call for a scene-bound caption. The group editor
     * fallback can be null, which is why addPip and deletePip check the result.
     */
    private CaptionUpdater resolveVirtualView(CaptionExtObject object) {
        CaptionUpdater captionUpdater = null;
        // captions bound to a scene go to that scene's group
        Scene sceneObj = object.getApplyScene();
        if (sceneObj != null) {
            captionUpdater = new MGroupVisualListener(sceneObj.getExtScene().getMGroup());
        } else {
            captionUpdater = editorHost.getGroupEditor();
        }
        return captionUpdater;
    }

    /**
     * Inserts mask captions, then captions, then labels, all against the same root with the same
     * reset and refresh, and skips null lists. Unlike attachPip nothing is chained, so the order
     * of the insertCaption calls is the only ordering given.
     */
    private void applyCaptionSeo(CaptionUpdater captionUpdater, CaptionSeo seo, VisualM root, boolean reset, boolean refresh) {
        if (seo.getMaskCaption() != null) {
            for (VisualM caption : seo.getMaskCaption()) {
                captionUpdater.insertCaption(caption, root, reset, refresh);
            }
        }
        if (seo.getCaptionList() != null) {
            for (VisualM caption : seo.getCaptionList()) {
                captionUpdater.insertCaption(caption, root, reset, refresh);
            }
        }

        if (seo.getLabelObjectList() != null) {
            for (SEO labelObject : seo.getLabelObjectList()) {
                captionUpdater.insertCaption(labelObject, root, reset, refresh);
            }
        }
    }
}
