/*
 * Models a list of planned service items. Each DataBean links a plan to its package, sign,
 * resident and content ids. It also records plan and execution times and doctors, and isExe says
 * whether the plan was carried out. isExpanded does not appear in the sample reply and stays false
 * until set.
 */
package com.ixrerix.familydoctor.doc.bean;

import java.util.List;

public class ExecutionPlanBean {
  /**
   * meta : {}
   * data : [{"planTime":"1234567891011","exeTime":"123123121","exeDocName":"你","planDoctorName":"我","isExe":false},{"planTime":"1234567891011","exeTime":"123123121","exeDocName":"你","planDoctorName":"我","isExe":true}]
   * message : Ok
   * total : 1
   * status : 200
   * recordsFiltered : 1
   * recordsTotal : 1
   */

  public MetaBean meta;
  public String message;
  public int total;
  public int status;
  public int recordsFiltered;
  public int recordsTotal;
  public long ts;
  public int success;
  public List<DataBean> data;

  public static class MetaBean {
  }

  public static class DataBean {
    /**
     * planTime : 1234567891011
     * exeTime : 123123121
     * exeDocName : 你
     * planDoctorName : 我
     * isExe : false
     */

    public String planId;
    public String packageName;
    public String packageId;
    public String signId;
    public String target;
    /**
     * cotainsId is a String and containsId is a long; both fields exist and are set independently.
     */
    public String cotainsId;
    public String cotainsName;
    public String paramsKey;
    public int paramsValue;
    public String residentId;
    /**
     * planTime and exeTime are kept as Strings, even where the sample gives them as digit strings.
     */
    public String planTime;
    public String remark;
    public String planDoctorName;
    public String exeTime;
    public String exeDocName;
    public String createTime;
    public String residentName;
    public String residentIdCard;
    public String residentTelephone;
    public int residentGender;
    public String residentAge;
    public long containsId;
    public long itemItemContainsId;
    public String serExeId;
    public boolean isExe;

    public boolean isExpanded;
    /**
     * phEnabled starts false here, unlike the same field in ExecutionProjectBean.DataBean, which
     * starts true.
     */
    public boolean phEnabled;
    public String phlUrl;
    public String signTime;
  }
}
