/*
 * Reads and writes the local phone-book table through SQLite, building PhoneBookInfo and
 * DepartMentInfo objects from its rows. A single shared SQLiteManager is created lazily by
 * getInstance from the application context, and clearInstance closes the database and drops it.
 * Department lists come from distinct department columns, and contact searches filter on one
 * department and a LIKE key. savePhoneBookList replaces the whole table in one transaction, while
 * the other write methods change one row keyed by userid. Pinyin columns are filled at save time,
 * and each read derives an index header letter from the user name.
 */
package com.dravetec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.easemob.util.HanziToPinyin;
import com.zalrador.MyApplication;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;
import com.dravetec.bean.DepartMentInfo;
import com.dravetec.bean.PhoneBookInfo;

import java.util.ArrayList;
import java.util.List;

import org.lorreno.utils.PinYinManager;

/**
 * Adds phone-book queries and writes to the connection and schema handling it inherits from
 * AbstractSQLManager.
 */
public class SQLiteManager extends AbstractSQLManager {

    /**
     * Shared instance behind getInstance; stays null until the first call and again after
     * clearInstance.
     */
    private static SQLiteManager instance;
    private String TAG = "SQLiteManager";
    
    public SQLiteManager(Context mContext) {
        super(mContext);
    }
    /**
     * Closes the database and clears the shared instance so that the next getInstance call builds
     * a new manager; does nothing if no instance exists yet.
     */
    public void clearInstance(){
    	if(instance !=null){
    		if (sqliteDB != null)
				sqliteDB.close();
    		instance =null;
    	}
    }
    /**
     * Lazily creates the manager with the application context rather than a caller's context;
     * there is no locking, so the first call is expected from one thread.
     */
    public static SQLiteManager getInstance() {
        if (instance == null) {
            instance = new SQLiteManager(MyApplication.getInstance().getApplicationContext());
        }
        return instance;
    }

    /**
     * Skips table creation when no database is open instead of failing.
     */
    public void createTables() {
        if (sqliteDB == null) {
            return;
        }
        createTables(sqliteDB);
    }
       
	/**
	 * 获取部门列表
	 * @return 部门列表
	 */
	public List<DepartMentInfo> getDepartMentList(boolean bAddAll) {
		// When bAddAll is true, an "全部" entry with id "-1" goes first; getPhoneBookList treats
		// "-1" as all departments.
		List<DepartMentInfo> getList = new ArrayList<DepartMentInfo>();
		if(bAddAll){
			DepartMentInfo tmp = new DepartMentInfo();
			tmp.setDepartmentid("-1");
			tmp.setDepartmentname("全部");
			tmp.setbCheck(false);
			getList.add(tmp);
		}
		
		// DISTINCT is applied to the id and name pair, so one id stored with two different names
		// yields two entries; there is no ORDER BY, so the order is whatever SQLite returns.
		String sql = "select distinct " + PhoneBookInfo.col_departmentid+ " , "+ PhoneBookInfo.col_departmentname + " from " + PhoneBookInfo.TABLE_NAME;
		Cursor cursor = sqliteDB().rawQuery(sql, null);
		// A null or empty cursor returns the list as built so far, which still holds the "全部"
		// entry if one was added.
		if (cursor == null) {
			return getList;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return getList;
		}
		DepartMentInfo tempUserInfo;
		while (cursor.moveToNext()) {
			tempUserInfo = new DepartMentInfo();				
			tempUserInfo.setDepartmentid(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_departmentid)));
			tempUserInfo.setDepartmentname(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_departmentname)));
			tempUserInfo.setbCheck(false);
			getList.add(tempUserInfo);
		}
		cursor.close();
		return getList;
	}
	
	/**
	 * 获取通讯录列表，departmentid为空或"-1"时获取所有部门
	 * 
	 * @param departmentid 部门id
	 * @param key 按姓名、手机号或姓名全拼模糊匹配
	 * @return 通讯录列表
	 */
	public List<PhoneBookInfo> getPhoneBookList(String departmentid,String key) {
		// Maps the "全部" id to blank so that the department filter below is left out and every
		// department is searched.
		if(departmentid !=null && departmentid.equals("-1")){
			departmentid ="";
		}
		List<PhoneBookInfo> getList =new ArrayList<PhoneBookInfo>();
		String sql = "select * from " + PhoneBookInfo.TABLE_NAME + "  where ";
		// Wraps the key for a substring match; an empty key gives "%%", which matches every row
		// where the name, mobile or full pinyin is non-null.
		String likeKey = "%" + key + "%";
		String causeString = "("+PhoneBookInfo.col_username
				+" like ? or "+PhoneBookInfo.col_mobile
				+" like ? or "+PhoneBookInfo.col_py_all_username
				+" like ?)";
		String[] args;
		// Builds the placeholder list to match the SQL. The blank case binds three LIKE arguments,
		// and the filtered case binds the department id first and then the three LIKE arguments.
		if(StringUtil.isBlank(departmentid)){
			sql +=causeString;
			args = new String[] { likeKey, likeKey, likeKey };
		}else{
			sql +=PhoneBookInfo.col_departmentid+"= ? and "+causeString;
			args = new String[] { departmentid, likeKey, likeKey, likeKey };
		}
		
		Cursor cursor = sqliteDB().rawQuery(sql, args);
		if (cursor == null) {
			return getList;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return getList;
		}
		PhoneBookInfo tempUserInfo;
		while (cursor.moveToNext()) {
			tempUserInfo = new PhoneBookInfo();	
				
			tempUserInfo.setUserid(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_userid)));
			tempUserInfo.setUsername(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_username)));			
			tempUserInfo.setFaceurl(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.clo_faceurl)));
			tempUserInfo.setDepartmentid(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_departmentid)));
			tempUserInfo.setDepartmentname(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_departmentname)));			
			tempUserInfo.setPy_first_username(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_py_first_username)));
			tempUserInfo.setPy_first_departname(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_py_first_departname)));
			tempUserInfo.setPy_all_username(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_py_all_username)));
			tempUserInfo.setPy_all_departmentname(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_py_all_departmentname)));			
			tempUserInfo.setMobile(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_mobile)));			
			tempUserInfo.setMobile_ex1(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_mobile_ex1)));
			tempUserInfo.setEmail(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_email)));			
			tempUserInfo.setRank(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_rank)));
			tempUserInfo.setSex(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_sex)));
			tempUserInfo.setJobno(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_jobno)));
			tempUserInfo.setMyrole(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_role)));
			tempUserInfo.setDesc(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_desc)));
			tempUserInfo.setMyrights(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_myrights)));
			tempUserInfo.setStatus(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_status)));
			tempUserInfo.setbCheck(false);
			
			// The header is the index letter for grouping contacts: names that are blank or start
			// with a digit get "#", and other names use the uppercased first letter of the first
			// character's pinyin.
			String header = tempUserInfo.getUsername();
			if (header != null) {
				header = header.trim();
			}
			// 空名字或数字开头均是#
			if(header == null || header.length() == 0 || Character.isDigit(header.charAt(0))){
				tempUserInfo.setHeader("#");
			}else{				
				
				// Only the first character is converted; the first token's target supplies the
				// letter, e.g. a target of "zhang" gives "Z".
				ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(header.substring(0, 1));
				String capital = tokens.get(0).target.substring(0, 1).toUpperCase();
				tempUserInfo.setHeader(capital);
				// 英文字母开头
				char start = tempUserInfo.getHeader().toLowerCase().charAt(0);
				// A first letter outside a to z, such as a symbol or a character the converter
				// leaves unchanged, falls back to "#".
				if (start < 'a' || start > 'z') {
					// 非字母开头均是#
					tempUserInfo.setHeader("#");
				}
			}
			
			getList.add(tempUserInfo);
		}
		cursor.close();
		return getList;
	}
	
	/**
	 * Looks up one contact by userid and fills it with the same column mapping and header rule as
	 * getPhoneBookList; returns null when no row matches.
	 */
	public PhoneBookInfo getPhoneBookInfoByID(String userid) {
		String sql = "select * from " + PhoneBookInfo.TABLE_NAME + "  where ";
		sql +=PhoneBookInfo.col_userid+"= ?";		
		Cursor cursor = sqliteDB().rawQuery(sql, new String[] { String.valueOf(userid) });
		if (cursor == null) {
			return null;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		PhoneBookInfo tempUserInfo;
		// Only the first matching row is read, so duplicate userids would show just one of them.
		if (cursor.moveToNext()) {
			tempUserInfo = new PhoneBookInfo();	
				
			tempUserInfo.setUserid(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_userid)));
			tempUserInfo.setUsername(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_username)));			
			tempUserInfo.setFaceurl(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.clo_faceurl)));
			tempUserInfo.setDepartmentid(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_departmentid)));
			tempUserInfo.setDepartmentname(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_departmentname)));			
			tempUserInfo.setPy_first_username(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_py_first_username)));
			tempUserInfo.setPy_first_departname(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_py_first_departname)));
			tempUserInfo.setPy_all_username(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_py_all_username)));
			tempUserInfo.setPy_all_departmentname(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_py_all_departmentname)));			
			tempUserInfo.setMobile(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_mobile)));			
			tempUserInfo.setMobile_ex1(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_mobile_ex1)));
			tempUserInfo.setEmail(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_email)));			
			tempUserInfo.setRank(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_rank)));
			tempUserInfo.setSex(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_sex)));
			tempUserInfo.setJobno(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_jobno)));
			tempUserInfo.setMyrole(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_role)));
			tempUserInfo.setDesc(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_desc)));
			tempUserInfo.setMyrights(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_myrights)));
			tempUserInfo.setStatus(cursor.getString(cursor.getColumnIndex(PhoneBookInfo.col_status)));
			tempUserInfo.setbCheck(false);
			
			Logger.e(TAG, "getUserInfo:"+tempUserInfo.getUsername());
			
			String header = tempUserInfo.getUsername();
			if (header != null) {
				header = header.trim();
			}
			// 空名字或数字开头均是#
			if(header == null || header.length() == 0 || Character.isDigit(header.charAt(0))){
				tempUserInfo.setHeader("#");
			}else{				
				
				ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(header.substring(0, 1));
				String capital = tokens.get(0).target.substring(0, 1).toUpperCase();
				tempUserInfo.setHeader(capital);
				// 英文字母开头
				char start = tempUserInfo.getHeader().toLowerCase().charAt(0);
				if (start < 'a' || start > 'z') {
					// 非字母开头均是#
					tempUserInfo.setHeader("#");
				}
			}			
			
			// The cursor is closed on each return path before the result is handed back.
			cursor.close();
			return tempUserInfo;
		}else{			
			cursor.close();
			return null;
		}	
	}

	

	/**
	 * Writes val into the column named by key for rows with this userid; ret is the number of
	 * updated rows, and 0 means no contact had that id.
	 */
	public void updatePhoneBookInfo(String userid,String key,String val) {
		ContentValues values = new ContentValues();
		values.put(key, val);				
        int ret = sqliteDB().update(PhoneBookInfo.TABLE_NAME, values, PhoneBookInfo.col_userid + "=?", new String[] { String.valueOf(userid) });

        Logger.e(TAG, "updatePhoneBookInfo userid : " + userid + " ret:"+ret);
	}
	
	public void deletePhoneBookInfoByID(String id) {
	    String sql = "delete from  " + PhoneBookInfo.TABLE_NAME + " where userid =?";
	    try {
	        // An SQLException from the delete is caught and dropped, so the caller gets no sign of
	        // failure.
	        sqliteDB().execSQL(sql, new Object[] { String.valueOf(id) });
	    } catch (SQLException e) {

	    }
	}
	
	/**
	 * Writes one contact, deriving the first-letter and full pinyin of the name and the
	 * first-letter pinyin of the department name; the full department pinyin is taken as stored on
	 * the object.
	 */
	public void savePhoneBookInfo(PhoneBookInfo user) {
		ContentValues values = new ContentValues();

		values.put(PhoneBookInfo.col_userid, user.getUserid());
		values.put(PhoneBookInfo.col_username, user.getUsername());
		values.put(PhoneBookInfo.clo_faceurl, user.getFaceurl());
		values.put(PhoneBookInfo.col_departmentid, user.getDepartmentid());
		values.put(PhoneBookInfo.col_departmentname, user.getDepartmentname());
		values.put(PhoneBookInfo.col_py_first_username, PinYinManager.getInstance().getFirstPinYin(user.getUsername()));
		values.put(PhoneBookInfo.col_py_first_departname, PinYinManager.getInstance().getFirstPinYin(user.getDepartmentname()));
		values.put(PhoneBookInfo.col_py_all_username, PinYinManager.getInstance().getFullPinYin(user.getUsername()));
		values.put(PhoneBookInfo.col_py_all_departmentname, user.getPy_all_departmentname());
		values.put(PhoneBookInfo.col_mobile, user.getMobile());
		values.put(PhoneBookInfo.col_mobile_ex1, user.getMobile_ex1());
		values.put(PhoneBookInfo.col_email, user.getEmail());
		values.put(PhoneBookInfo.col_rank, user.getRank());
		values.put(PhoneBookInfo.col_sex, user.getSex());
		values.put(PhoneBookInfo.col_jobno, user.getJobno());
		values.put(PhoneBookInfo.col_sex, user.getSex());
		values.put(PhoneBookInfo.col_role, user.getMyrole());
		values.put(PhoneBookInfo.col_desc, user.getDesc());
		values.put(PhoneBookInfo.col_myrights, user.getMyrights());
		values.put(PhoneBookInfo.col_status, user.getStatus());
		// replaceOrThrow inserts the row or replaces any existing row that conflicts on a unique
		// key, and throws SQLException if the write fails.
		sqliteDB().replaceOrThrow(PhoneBookInfo.TABLE_NAME, null, values);
	}

	

	/**
	 * Replaces the whole phone book: the table is emptied and every contact is inserted inside one
	 * transaction, so readers see either the old set or the new one once it commits.
	 */
	public void savePhoneBookList(List<PhoneBookInfo> contactList) {
		sqliteDB.beginTransaction(); // 手动设置开始事务
		// 先清空数据
		sqliteDB.execSQL("delete from " + PhoneBookInfo.TABLE_NAME);
		for (int i = 0; i < contactList.size(); i++) {
			PhoneBookInfo user = contactList.get(i);
			// A failed row is logged and skipped without aborting the loop, so the commit still
			// keeps every other row.
			try {
				ContentValues values = new ContentValues();
				values.put(PhoneBookInfo.col_userid, user.getUserid());
				values.put(PhoneBookInfo.col_username, user.getUsername());
				values.put(PhoneBookInfo.clo_faceurl, user.getFaceurl());
				
				String departmentid =user.getDepartmentid();
				String departname = user.getDepartmentname();
				// Contacts with a blank department id are stored under id "-101" and the name
				// "其他", so they show up as their own group in getDepartMentList.
				if(StringUtil.isBlank(departmentid)){
					departmentid ="-101";
					departname ="其他";
				}
				
				values.put(PhoneBookInfo.col_departmentid, departmentid);
				values.put(PhoneBookInfo.col_departmentname, departname);
				values.put(PhoneBookInfo.col_py_first_username, PinYinManager.getInstance().getFirstPinYin(user.getUsername()));
				values.put(PhoneBookInfo.col_py_first_departname, PinYinManager.getInstance().getFirstPinYin(departname));
				values.put(PhoneBookInfo.col_py_all_username, PinYinManager.getInstance().getFullPinYin(user.getUsername()));
				values.put(PhoneBookInfo.col_py_all_departmentname, PinYinManager.getInstance().getFullPinYin(departname));
				values.put(PhoneBookInfo.col_mobile, user.getMobile());
				values.put(PhoneBookInfo.col_mobile_ex1, user.getMobile_ex1());
				values.put(PhoneBookInfo.col_email, user.getEmail());
				values.put(PhoneBookInfo.col_rank, user.getRank());
				values.put(PhoneBookInfo.col_sex, user.getSex());
				values.put(PhoneBookInfo.col_jobno, user.getJobno());
				values.put(PhoneBookInfo.col_sex, user.getSex());
				values.put(PhoneBookInfo.col_role, user.getMyrole());
				values.put(PhoneBookInfo.col_desc, user.getDesc());
				values.put(PhoneBookInfo.col_myrights, user.getMyrights());
				values.put(PhoneBookInfo.col_status, user.getStatus());
				sqliteDB().replaceOrThrow(PhoneBookInfo.TABLE_NAME, null, values);
			} catch (Exception e) {
				Logger.e(TAG, "savePhoneBookList Exception:"+e.getMessage());
			}					
		}
		// The transaction must be marked successful before endTransaction, otherwise
		// endTransaction rolls back both the delete and the inserts.
		sqliteDB().setTransactionSuccessful(); // 记得提交事务
		sqliteDB.endTransaction(); // 事务结束
	}
	
}
