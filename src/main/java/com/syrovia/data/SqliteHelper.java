package com.syrovia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syrovia.common.AppLogger;
import com.syrovia.common.ArrayUtil;
import com.syrovia.common.DateTimeUtils;

/**
 * SQLite数据库辅助操作类
 */
public class SqliteHelper {
	public static final AppLogger log = AppLogger.get("DzSQLite");
	public static final DateTimeUtils.TimeFormat logLevel = DateTimeUtils.TimeFormat.Second;

	/**
	 * Shared zero-length array passed in place of null arguments. It has no elements, so no caller
	 * can change it.
	 */
	public static final String[] emptyArgs = new String[0];

	/**
	 * 删除数据库表内符合条件的行（条件为空时删除所有行）
	 * 
	 * @param db
	 *            SQLiteDatabase对象
	 * @param table
	 *            要删除的表
	 * @return 删除的行数
	 */
	public static int delete(SQLiteDatabase db, String table, String where) {
		return deleteWithArgs(db, table, where, null);
	}

	/**
	 * 删除数据库表内符合条件的行（条件为空时删除所有行）
	 * 
	 * @param db
	 *            SQLiteDatabase对象
	 * @param table
	 *            要删除的表
	 * @param where
	 *            删除数据所在的行
	 * @param whereArgs
	 *            WHERE条件中包含的参数
	 * @return 删除的行数
	 */
	public static int deleteWithArgs(SQLiteDatabase db, String table, String where, String[] whereArgs) {
		try {
			// An empty condition becomes "1", so every row matches and the number of deleted rows
			// is still reported.
			return db.delete(table, TextUtils.isEmpty(where) ? "1" : where, whereArgs != null ? whereArgs : emptyArgs);
		} catch (Throwable e) {
			log.errorFormat("", "DzSQLite.delete(%s) failed, where: %s, args: %s. Reason: %s", table, where, ArrayUtil.toStringOrNull(whereArgs),
					e.toString());
			// -1 marks a failure, kept apart from 0, which means no row matched.
			return -1;
		}
	}
	
	public static boolean hasRows(SQLiteDatabase db, String sqlStatement) {
		return hasRowsWithArgs(db, sqlStatement, null);
	}
	
	/**
	 * True only when the query succeeded and returned at least one row. A failed query counts as
	 * no rows.
	 */
	public static boolean hasRowsWithArgs(SQLiteDatabase db, String sqlStatement, String[] selectionArgs) {
		Cursor result = queryWithArgs(db, sqlStatement, selectionArgs);
		if (result == null) {
			return false;
		}
		try {
			return !isCursorEmpty(result);
		} finally {
			result.close();
		}
	}

	/**
	 * 插入一条数据
	 * 
	 * @param db
	 *            SQLiteDatabase对象
	 * @param table
	 *            数据要插入的表
	 * @param values
	 *            要添加的新数据
	 * @return 成功或失败
	 */
	public static boolean insert(SQLiteDatabase db, String table, ContentValues values) {
		try {
			// db.insert returns the new row ID, or -1 on error, so only a positive ID counts as
			// success.
			return db.insert(table, null, values) > 0;
		} catch (Throwable e) {
			log.errorFormat("", "DzSQLite.insert(%s) failed, values: %s. Reason: %s", table, values.toString(), e.toString());
			return false;
		}
	}

	/**
	 * 判断SQLite查询结果是否为空
	 * 
	 * @param result
	 *            执行SQL后得到的结果集
	 * @return 结果为空或者结果集为空返回true，否则返回false
	 */
	public static boolean isCursorEmpty(Cursor result) {
		// For a cursor with no rows both checks are true at once. With any row they can never both
		// hold, whatever the position.
		return (result == null) ? true : (result.isBeforeFirst() && result.isAfterLast());
	}

	/**
	 * 执行查询，返回第一行第一列的整数值
	 * 
	 * @param db
	 *            SQLiteDatabase对象
	 * @param sqlStatement
	 *            SQL语句，包括所有的SQL，需要直接参与SQL语句中的参数已经拼成了要执行的SQL语句
	 * @return 查询到的整数值，查询失败或无结果时返回0
	 */
	public static int queryInt(SQLiteDatabase db, String sqlStatement) {
		return queryIntWithArgs(db, sqlStatement, null);
	}

	/**
	 * 执行查询，返回第一行第一列的整数值
	 * 
	 * @param db
	 *            SQLiteDatabase对象
	 * @param sqlStatement
	 *            SQL语句，SQL语句中参数通过？代替，SQL语句中参数通过args参数按顺序依次传入
	 * @param selectionArgs
	 *            通过args参数按顺序依次传入的SQL语句中的参数，如果SQL中不存在参数，则传null
	 * @return 查询到的整数值，查询失败或无结果时返回0
	 */
	public static int queryIntWithArgs(SQLiteDatabase db, String sqlStatement, String[] selectionArgs) {
		Cursor result = queryWithArgs(db, sqlStatement, selectionArgs);
		if (result != null) {
			try {
				// The first moveToNext lands on the first row. Only its first column is read, and
				// further rows are ignored.
				if (result.moveToNext()) {
					return result.getInt(0);
				}
			} catch (Throwable e) {
				log.errorFormat("", "DzSQLite.scale() failed, sql: %s, args: %s. Reason: %s", sqlStatement, ArrayUtil.toStringOrNull(selectionArgs),
						e.toString());
			} finally {
				result.close();
			}
		}
		// A failed query, an empty result and a stored 0 all give 0 here, so callers cannot tell
		// them apart.
		return 0;
	}

	/**
	 * 执行SQL，不返回结果
	 * 
	 * @param db
	 *            SQLiteDatabase对象
	 * @param sqlStatement
	 *            SQL语句，包括所有的SQL，需要直接参与SQL语句中的参数已经拼成了要执行的SQL语句
	 * @return 成功或失败
	 */
	public static boolean exec(SQLiteDatabase db, String sqlStatement) {
		return execWithArgs(db, sqlStatement, null);
	}

	/**
	 * 执行SQL，不返回结果
	 * 
	 * @param db
	 *            SQLiteDatabase对象
	 * @param sqlStatement
	 *            SQL语句，SQL语句中参数通过？代替，SQL语句中参数通过args参数按顺序依次传入
	 * @param bindArgs
	 *            通过args参数按顺序依次传入的SQL语句中的参数，如果SQL中不存在参数，则传null
	 * @return 成功或失败
	 */
	public static boolean execWithArgs(SQLiteDatabase db, String sqlStatement, Object[] bindArgs) {
		try {
			// null arguments are replaced so execSQL always receives an array.
			db.execSQL(sqlStatement, bindArgs != null ? bindArgs : emptyArgs);
			return true;
		} catch (Throwable e) {
			log.errorFormat("", "DzSQLite.schema() failed, sql: %s, args: %s. Reason: %s", sqlStatement, ArrayUtil.toStringOrNull(bindArgs), e.toString());
			return false;
		}
	}

	/**
	 * 执行SQL，查询结果，并返回结果集
	 * 
	 * @param db
	 *            SQLiteDatabase对象
	 * @param sqlStatement
	 *            SQL语句，包括所有的SQL，需要直接参与SQL语句中的参数已经拼成了要执行的SQL语句
	 * @return 查询结果
	 */
	public static Cursor query(SQLiteDatabase db, String sqlStatement) {
		return queryWithArgs(db, sqlStatement, null);
	}

	/**
	 * 执行SQL，查询结果，并返回结果集
	 * 
	 * @param db
	 *            SQLiteDatabase对象
	 * @param sqlStatement
	 *            SQL语句，SQL语句中参数通过？代替，SQL语句中参数通过args参数按顺序依次传入
	 * @param selectionArgs
	 *            通过args参数按顺序依次传入的SQL语句中的参数，如果SQL中不存在参数，则传null
	 * @return 查询结果
	 */
	public static Cursor queryWithArgs(SQLiteDatabase db, String sqlStatement, String[] selectionArgs) {
		try {
			// The caller owns the returned cursor and has to close it. null means the query failed
			// and has already been logged.
			return db.rawQuery(sqlStatement, selectionArgs != null ? selectionArgs : emptyArgs);
		} catch (Throwable e) {
			log.errorFormat("", "DzSQLite.select() failed, sql: %s, args: %s. Reason: %s", sqlStatement, ArrayUtil.toStringOrNull(selectionArgs),
					e.toString());
			return null;
		}
	}

	/**
	 * 更新表的数据
	 * 
	 * @param db
	 *            SQLiteDatabase对象
	 * @param table
	 *            要更新的表
	 * @param values
	 *            更新的数据
	 * @param where
	 *            WHERE条件
	 * @return 受影响的行数
	 */
	public static int update(SQLiteDatabase db, String table, ContentValues values, String where) {
		return updateWithArgs(db, table, values, where, null);
	}

	/**
	 * 更新表的数据
	 * 
	 * @param db
	 *            SQLiteDatabase对象
	 * @param table
	 *            要更新的表
	 * @param values
	 *            更新的数据
	 * @param where
	 *            where条件
	 * @param whereArgs
	 *            where中的参数
	 * @return 受影响的行数
	 */
	public static int updateWithArgs(SQLiteDatabase db, String table, ContentValues values, String where, String[] whereArgs) {
		try {
			// As in delete, an empty condition becomes "1" so all rows are updated and counted. -1
			// means failure.
			return db.update(table, values, TextUtils.isEmpty(where) ? "1" : where, (whereArgs != null) ? whereArgs : emptyArgs);
		} catch (Throwable e) {
			log.errorFormat("", "DzSQLite.update(%s) failed, values: %s, where: %s, args: %s. Reason: %s", table, values.toString(), where,
					ArrayUtil.toStringOrNull(whereArgs), e.toString());
			return -1;
		}
	}

}
