/*
 * Reports whether any ChoiceCondition row matches a caller's WHERE clause, reading through the
 * inherited database handle and releasing the cursor and that handle before returning.
 */
package com.ixrerix.familydoctor.doc.dao.impl;

import android.content.Context;
import android.database.Cursor;

import com.ixrerix.familydoctor.doc.bean.ChoiceConditionBean;
import com.ixrerix.familydoctor.doc.dao.ChoiceConditionDao;

public class ChoiceConditionDaoImpl extends DAOImpl<ChoiceConditionBean> implements ChoiceConditionDao{
    
    public ChoiceConditionDaoImpl(Context context) {
        super(context);
    }
    @Override
    public boolean getTab(String selection, String[] selectionArgs) {

      try {
          String tableName = "ChoiceCondition";
          // Only the row count is used, so the columns argument stays null.
          Cursor cursor = database.query(false, tableName, null, selection, selectionArgs, null, null, null, null);
          try {
              if (cursor.getCount() == 0) {
                  return false;
              }
              return true;
          } finally {
              // Closes the cursor on both returns, before the outer finally closes the database.
              cursor.close();
          }
      } catch (Exception e) {
          // a failed query counts as no match
      } finally {
          if (database != null)
              database.close();
      }

      // Reached only when the query or count threw, giving false.
      return false;
  }
}
