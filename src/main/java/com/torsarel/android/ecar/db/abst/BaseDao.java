package com.torsarel.android.ecar.db.abst;

import java.io.Serializable;
import java.util.List;

/**
 * Common data access contract. In the implementations, id means the local _id key, and getMaxId
 * returns one more than the largest _id.
 */
public interface BaseDao<T>{
	
	/**
	 * 保存数据
	 * 
	 * @param t
	 * @return
	 */
	int add(T t);
	
	/**
	 *  获取所有的数据
	 * @return
	 */
	List<T> findAll();
	
	/**
	 * 属性值查找
	 * @param attr
	 * @param value
	 * @return
	 */
	T findByAttr(String attr, String value);
	
	/**
	 * 主键值查找
	 * @param value
	 * @return
	 */
	T findById(Serializable value);
	
	/**
	 * 更新数据
	 * @param t
	 * @return The number of rows affected
	 */
	int update(T t);
	
	/**
	 * 删除数据
	 * @param t
	 * @return The number of rows affected
	 */
	int delete(T t);
	
	/**
	 * 主键删除
	 * @param id
	 * @return
	 */
	int deleteById(int id);
	
	/**
	 * 清空数据库
	 * @return The number of rows affected
	 */
	int clear();
	
	/**
	 * 获取数据库索引值
	 * @return
	 */
	int getMaxId();
}
