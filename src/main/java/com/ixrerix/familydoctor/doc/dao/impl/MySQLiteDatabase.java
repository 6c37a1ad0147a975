/*
 * Opens the app's SQLCipher database familyDoc.db in the app files directory and defines its
 * schema at version 9. The helper calls onCreate when the opened database has no version yet, and
 * onUpgrade when its stored version is below 9. onCreate builds NewsCategory and User from scratch
 * with seed rows, unless the familyDoctor.db file exists and a User table is already present; in
 * that case it only adds the later User columns. Both paths then create the same record tables.
 * onUpgrade walks an older database forward through each step it is missing, and hasUserTable
 * supports onCreate's choice of branch.
 */
package com.ixrerix.familydoctor.doc.dao.impl;

import android.content.Context;
import android.database.Cursor;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import unnamed.AppLog;

/**
 * 创建数据库的类
 * 
 */
public class MySQLiteDatabase extends SQLiteOpenHelper {
	/**
	 * The leading slash is there because the name is appended straight to the files directory's
	 * absolute path, giving the full path handed to the helper, e.g. <filesDir>/familyDoc.db.
	 */
	private static final String DATABASE_NAME = "/familyDoc.db";
	/**
	 * onCreate builds the version-9 User columns directly, and the last onUpgrade block is
	 * oldVersion < 9. A new version therefore needs both a matching onUpgrade block and the same
	 * change in onCreate.
	 */
	private static final int VESION = 9; // 数据库的版本号
	/**
	 * Read only by onCreate, to choose between a full build and adding columns to an existing User
	 * table; it names familyDoctor.db in the files directory.
	 */
	private final File dbFile;

	public MySQLiteDatabase(Context context) {
		// A null factory makes the helper use its default cursor factory; the database itself is
		// opened on the first database request, not here.
		super(context,
				context.getFilesDir().getAbsolutePath() + DATABASE_NAME, null,
				VESION);
		// dbFile路径
		dbFile = new File(context.getFilesDir().getAbsolutePath()
				+ "/familyDoctor.db");
	}

	/**
	 * 在数据库中创建表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// If this file is absent or db has no User table, NewsCategory and User are created with
		// every column up to version 9 and then seeded. Otherwise User already exists, and it only
		// gains the columns added in versions 5 to 9.
		if (!dbFile.exists() || !hasUserTable(db)) {
			// 文件不存在
			db.execSQL("CREATE TABLE NewsCategory ("
					+ "     [key]       VARCHAR( 32, 0 ), "
					+ "   sort        INTEGER, "
					+ "   position    INTEGER, "
					+ "   value       VARCHAR( 500, 0 ), "
					+ "   type        VARCHAR( 30, 0 ), "
					+ "   isFixed     INTEGER, "
					+ "   isFourFixed VARCHAR " + ");");
			// uid and accid are the only NOT NULL columns, so inserts must supply both; the list
			// already holds every column that onUpgrade adds later.
			db.execSQL("CREATE TABLE User ("
					+ "     uid          VARCHAR NOT NULL, "
					+ "   name         VARCHAR, " + "   accid        VARCHAR NOT NULL, "
					+ "   sex          INT, " + "   icon         VARCHAR, "
					+ "   token        VARCHAR, "
					+ "   specialty    VARCHAR, "
					+ "   loginUuid    VARCHAR, "
					+ "   unitAddress  VARCHAR, "
					+ "   doctorTeamID VARCHAR, "
					+ "   teamLevel    VARCHAR, " + "   teamName     VARCHAR, "
					+ "   unitName     VARCHAR, " + "   userName     VARCHAR, "
					+ "   pwd          VARCHAR, "
					+ "    teamNo       VARCHAR, " + "    isLastLogin  INT, "
					+ "    region  VARCHAR, " + "    regionLabel  VARCHAR, "
					+ "    age  VARCHAR, " + "    nation  VARCHAR, "
					+ "    nationName  VARCHAR, " + "    telephone  VARCHAR, "
					+ "    unitID  VARCHAR, " + "    teamLevelName  VARCHAR, "
					+ "    signatureId  VARCHAR, "
					+ "    signatureUrl  VARCHAR, "
					+ "    hideTempHypertension INT, "
					+ "    hideNewPhlEntrance INT, "
					+ "    regionId VARCHAR " + ");");
			
			
			// 初始化表
			db.execSQL("INSERT INTO NewsCategory ([key], sort,position,value,type,isFixed,isFourFixed) VALUES (\"0\",0,0,\"最新资讯\",\"\",0,\"0\")");
			// key is not unique: the first two seed rows both use 0 and are told apart by sort,
			// which runs 0, 1, 2 across the three rows.
			db.execSQL("INSERT INTO NewsCategory ([key], sort,position,value,type,isFixed,isFourFixed) VALUES (\"0\",1,0,\"通知公告\",\"\",0,\"0\")");
			db.execSQL("INSERT INTO NewsCategory ([key], sort,position,value,type,isFixed,isFourFixed) VALUES (\"1\",2,0,\"活动通知\",\"\",0,\"0\")");
		} else {
			
			
			// SQLite rejects adding a column that already exists, so if User already has any of
			// these, execSQL throws and onCreate stops. region and regionLabel are not added here
			// and must already be in User.
			db.execSQL("ALTER TABLE User ADD age VARCHAR");
			db.execSQL("ALTER TABLE User ADD nation VARCHAR");
			db.execSQL("ALTER TABLE User ADD nationName VARCHAR");
			db.execSQL("ALTER TABLE User ADD telephone VARCHAR");
			db.execSQL("ALTER TABLE User ADD unitID VARCHAR");
			db.execSQL("ALTER TABLE User ADD teamLevelName VARCHAR");
			db.execSQL("ALTER TABLE User ADD signatureId VARCHAR");
			db.execSQL("ALTER TABLE User ADD signatureUrl VARCHAR");
			db.execSQL("ALTER TABLE User ADD hideTempHypertension INT");
			db.execSQL("ALTER TABLE User ADD regionId VARCHAR");
			// After this column, both branches continue into the same plain CREATE TABLE
			// statements, which throw if any of those tables already exists.
			db.execSQL("ALTER TABLE User ADD hideNewPhlEntrance INT");
		}

		// 体征录入--咨询记录表
		db.execSQL("CREATE TABLE VisitRecord ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "uid VARCHAR NOT NULL," + "data VARCHAR,"
				+ "residentName VARCHAR," + "cardNo VARCHAR,"
				+ "addr VARCHAR," + "isUpload VARCHAR,"
				+ "commitTime VARCHAR," + "target VARCHAR," + "params INT,"
				+ "position INT"
				+ ");");
		
		
		// 体征录入--血糖记录表
		db.execSQL("CREATE TABLE BloodGlucose ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "uid VARCHAR NOT NULL," + "data VARCHAR,"
				+ "residentName VARCHAR," + "cardNo VARCHAR,"
				+ "addr VARCHAR," + "isUpload VARCHAR," + "commitTime VARCHAR"
				+ ");");
		
		// 体征录入--血压记录表
		db.execSQL("CREATE TABLE BloodPressure ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "uid VARCHAR NOT NULL," + "data VARCHAR,"
				+ "residentName VARCHAR," + "cardNo VARCHAR,"
				+ "addr VARCHAR," + "isUpload VARCHAR,"
				+ "commitTime VARCHAR" + ");");
		
		// 团队信息表
		db.execSQL("CREATE TABLE TeamInfo ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "uid VARCHAR NOT NULL," 
				+ "doctorTeamID VARCHAR,"
				+ "teamName VARCHAR,"
				+ "teamLevel VARCHAR,"
				+ "teamLevelName VARCHAR,"
				+ "unitName VARCHAR,"
				+ "unitID VARCHAR,"
				+ "unitAddress VARCHAR,"
				+ "unitTelephone VARCHAR"
				+ ");");

		// 目录--常住居民信息表
		db.execSQL("CREATE TABLE ResidentInfo ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
				+ "uid VARCHAR NOT NULL," + "residentName VARCHAR,"
				+ "certificateType VARCHAR," + "certificateNumber VARCHAR,"
				+ "sex INT," + "birthday VARCHAR," + "nation VARCHAR,"
				+ "address VARCHAR," + "phone VARCHAR,"
				+ "healthRecords VARCHAR," + "medicalInsuranceType VARCHAR,"
				+ "medicalInsuranceNumber VARCHAR," + "disabilityOption VARCHAR,"
				+ "idCardPhoto VARCHAR," + "medicalInsurancePhoto VARCHAR,"
				+ "commitTime VARCHAR," + "status INT" 
				+ ");");
		
		// 常住居民签约数据表
		db.execSQL("CREATE TABLE SignContractInfo ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
				+ "uid VARCHAR NOT NULL," + "residentName VARCHAR,"
				+ "residentIdCard VARCHAR," + "servicePackage VARCHAR,"
				+ "signTime VARCHAR," + "focusGroup VARCHAR," + "agreementPhoto VARCHAR,"
				+ "handPhoto VARCHAR," + "doctorSignature VARCHAR,"
				+ "residentSignature VARCHAR," + "status INT" 
				+ ");");
		
		// 常用条件表
		db.execSQL("CREATE TABLE ChoiceCondition ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
				+ "data VARCHAR," + "type INT," + "version INT"
				+ ");");
				
		
	}

	/**
	 * 数据库升级方法
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion is the version stored in the database and newVersion is VESION, so an upgrade
		// from 6 logs 6 and 9.
		AppLog.warn("数据库升级--当前版本：" + oldVersion + "，升级版本：" + newVersion);
		// Each check compares only oldVersion and none returns early, so the steps run
		// cumulatively in ascending order. A version 1 database runs every block; one at version 6
		// runs only the version 7, 8 and 9 steps.
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE User ADD region VARCHAR(10)");
			db.execSQL("ALTER TABLE User ADD regionLabel VARCHAR(10)");
		}
		// A database below version 4 gets the record tables here, defined as in onCreate; TeamInfo
		// is left to the version 7 step, which such a database also runs.
		if (oldVersion < 4) {
			// 体征录入--咨询记录表
			db.execSQL("CREATE TABLE VisitRecord ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "uid VARCHAR NOT NULL," + "data VARCHAR,"
					+ "residentName VARCHAR," + "cardNo VARCHAR,"
					+ "addr VARCHAR," + "isUpload VARCHAR,"
					+ "commitTime VARCHAR," + "target VARCHAR," + "params INT,"
					+ "position INT" + ");");
			// 体征录入--血糖记录表
			db.execSQL("CREATE TABLE BloodGlucose ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "uid VARCHAR NOT NULL," + "data VARCHAR,"
					+ "residentName VARCHAR," + "cardNo VARCHAR,"
					+ "addr VARCHAR," + "isUpload VARCHAR,"
					+ "commitTime VARCHAR" + ");");
			// 体征录入--血压记录表
			db.execSQL("CREATE TABLE BloodPressure ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "uid VARCHAR NOT NULL," + "data VARCHAR,"
					+ "residentName VARCHAR," + "cardNo VARCHAR,"
					+ "addr VARCHAR," + "isUpload VARCHAR,"
					+ "commitTime VARCHAR" + ");");
			// 目录--常住居民信息表
			db.execSQL("CREATE TABLE ResidentInfo ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
					+ "uid VARCHAR NOT NULL," + "residentName VARCHAR,"
					+ "certificateType VARCHAR," + "certificateNumber VARCHAR,"
					+ "sex INT," + "birthday VARCHAR," + "nation VARCHAR,"
					+ "address VARCHAR," + "phone VARCHAR,"
					+ "healthRecords VARCHAR," + "medicalInsuranceType VARCHAR,"
					+ "medicalInsuranceNumber VARCHAR," + "disabilityOption VARCHAR,"
					+ "idCardPhoto VARCHAR," + "medicalInsurancePhoto VARCHAR,"
					+ "commitTime VARCHAR," + "status INT" + ");");
			// 常用条件表
			db.execSQL("CREATE TABLE ChoiceCondition ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
					+ "data VARCHAR," + "type INT," + "version INT"
					+ ");");
			//=========签约========一家一档===========
			// 常住居民签约数据表
			db.execSQL("CREATE TABLE SignContractInfo ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
					+ "uid VARCHAR NOT NULL," + "residentName VARCHAR,"
					+ "residentIdCard VARCHAR," + "servicePackage VARCHAR,"
					+ "signTime VARCHAR," + "focusGroup VARCHAR," + "agreementPhoto VARCHAR,"
					+ "handPhoto VARCHAR," + "doctorSignature VARCHAR,"
					+ "residentSignature VARCHAR," + "status INT" 
					+ ");");
			
			
		}
		
		// These eight columns, plus those of the version 6, 8 and 9 steps, are the same ones
		// onCreate's else branch adds, in the same order.
		if (oldVersion < 5) {
			// 添加字段
			db.execSQL("ALTER TABLE User ADD age VARCHAR");
			db.execSQL("ALTER TABLE User ADD nation VARCHAR");
			db.execSQL("ALTER TABLE User ADD nationName VARCHAR");
			db.execSQL("ALTER TABLE User ADD telephone VARCHAR");
			db.execSQL("ALTER TABLE User ADD unitID VARCHAR");
			db.execSQL("ALTER TABLE User ADD teamLevelName VARCHAR");
			db.execSQL("ALTER TABLE User ADD signatureId VARCHAR");
			db.execSQL("ALTER TABLE User ADD signatureUrl VARCHAR");
		}
		
		
		if (oldVersion < 6) {
			db.execSQL("ALTER TABLE User ADD hideTempHypertension INT");
		}

		// This is a plain CREATE TABLE, so a database at version 4 to 6 must not already have
		// TeamInfo.
		if (oldVersion < 7) {
			// 团队信息表
			db.execSQL("CREATE TABLE TeamInfo ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "uid VARCHAR NOT NULL," 
					+ "doctorTeamID VARCHAR,"
					+ "teamName VARCHAR,"
					+ "teamLevel VARCHAR,"
					+ "teamLevelName VARCHAR,"
					+ "unitName VARCHAR,"
					+ "unitID VARCHAR,"
					+ "unitAddress VARCHAR,"
					+ "unitTelephone VARCHAR"
					+ ");");
		}
		
		if (oldVersion < 8) {
			db.execSQL("ALTER TABLE User ADD regionId VARCHAR");
		}
		
		// This is the last step; a database stored at version 8 runs only this ALTER.
		if (oldVersion < 9) {
			db.execSQL("ALTER TABLE User ADD hideNewPhlEntrance INT");
		}
	}

	/**
	 * Looks up User in sqlite_master. moveToFirst is true only when the query returned a row, and
	 * the finally block closes the cursor before the result reaches the caller.
	 */
	private static boolean hasUserTable(SQLiteDatabase db) {
		Cursor cursor = db.rawQuery(
				"SELECT name FROM sqlite_master WHERE type='table' AND name='User'", null);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

}
