/*
 * Makes a VisualM.for_, passes slot to c, then has each UniformParam build into it in list order;
 * a null or empty list skips that step.
 */
package com.tradplus.ads;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.UniformParam;

import java.util.List;

public class VisualParamBuilder {
    public static VisualM.for_ build(int slot, List<UniformParam> params) {
        VisualM.for_ result = new VisualM.for_();
        result.c(slot);
        if (params != null && params.size()>0) {
            for (UniformParam param: params) {
                param.build(result);
            }
        }
        return result;
    }

}
