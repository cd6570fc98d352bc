/*
 * Registers one route group by storing its group class under the name "xpp" in the caller's map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$Buy implements IRouteRoot {
  /**
   * The caller owns the map; put replaces any class already stored under "xpp".
   */
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // 加载到 路由表：xpp 分组 -> ARouter$$Group$$xpp
    routes.put("xpp", ARouter$$Group$$xpp.class);
  }
}
