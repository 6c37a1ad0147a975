package com.ixrerix.familydoctor.doc.dao;

import com.ixrerix.familydoctor.doc.bean.NewsCategory;

/**
 * 资讯频道表
 */
public interface ChannelDao extends DAO<NewsCategory> {
}
