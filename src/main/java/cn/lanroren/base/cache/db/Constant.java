/*
 * Table names shared by the schema builder and the query helper.
 */
package cn.lanroren.base.cache.db;

public class Constant {
	public static String TABLE_CACHE = "Cache";
	public static String TABLE_EXT_USER = "ExtUser";
}
