package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.ve.demo.VipActivity;

import java.util.Map;

/**
 * The routes of the xpp group, which ARouter$$Root$$Buy registers: the VIP screen.
 */
public class ARouter$$Group$$xpp implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/xpp/vip", RouteMeta.build(RouteType.ACTIVITY, VipActivity.class, "/xpp/vip", "xpp", null, -1, -2147483648));
  }
}
