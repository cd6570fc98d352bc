/*
 * Declares the MBean queries, updates, inserts and deletes that AlexDb hands out through
 * beanDao(), backed by BeanDao_Impl.
 */
package com.ve.demo.dbhelper;

import com.ve.demo.model.MBean;

import java.util.List;

public interface BeanDao {

    List<MBean> getAll();

    int updateAll(MBean... beans);

    int updateAll(List<MBean> beans);

    int deleteBeanById(int Id);

    List<MBean> getAllByType(int type);

    List<MBean> getAllByType(int type, int isMaterial);

    int delete(MBean mbean);

    int update(MBean info);

    Long insert(MBean info);
}
