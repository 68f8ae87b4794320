/*
 * Base activity that screens extend to share a progress popup, analytics session hooks, values
 * read from shared preferences, and two editable ranges: an hour-level time range and a day-level
 * date range. initTime or setDateTime seeds the four range fields. showTimeDialog and
 * showDayDialog open pickers that start at the stored value, write the picked value back and
 * render it into a TextView. showDateTime and the getters read the same fields, so each range must
 * be seeded before it is read, because the fields start null. The formatting helpers convert
 * between millis, Date and strings in the "yyyy-MM-dd HH:mm:ss" pattern.
 */
package base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ui.user.mywallet.Setpassword;

import util.CustomDialogOblique;
import util.PopupProgress;
import util.SharePerefenceUtils;
import util.datedialog.DatePickerDialog;
import util.timedialog.DateTimePickerDialog;

/**
 * Activity父类
 */
@SuppressLint("SimpleDateFormat") public class BaseActivity extends FragmentActivity {

    /**
     * Built in onCreate, so subclasses may use it only after their call to super.onCreate.
     */
    public PopupProgress prog;
    
    /**
     * Hour-level range used by the time picker and by the "time" and "week" display modes; null
     * until initTime or setDateTime runs.
     */
    private Date startTimeDate;
    private Date endTimeDate;
    private Date currenTime;
    
    /**
     * Day-level range used by the date picker and the "date" display mode; also null until it is
     * seeded.
     */
    private Date startDayDate;
    private Date endDayDate;
    
    /**
     * When true, time pickers open in week mode and picked values are shown as hours and minutes
     * only.
     */
    private boolean isWeek;
    
    public void setWeek(boolean isWeek) {
        this.isWeek = isWeek;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 调用父类初始化方法
        super.onCreate(savedInstanceState);
        prog   = new PopupProgress(this);
    }
    
    /**
     * 初始化时间
     */
    public void initTime(){
        // Seeds both ranges from now. The time range starts at the next whole hour and lasts two
        // hours, and the day range runs from midnight after the end time's day for one day.
        // Example at 14:37 on day D: start is 15:00 and end is 17:00, so the day range is D+1
        // 00:00 to D+2 00:00. Because the day range is built from the end time, at 22:37 the end
        // falls at 01:00 on D+1, and the day range becomes D+2 to D+3.
        currenTime = new Date();
        Calendar ca = Calendar.getInstance();
        ca.setTime(currenTime);
        ca.set(Calendar.MINUTE,0);
        ca.set(Calendar.SECOND,0);
        ca.add(Calendar.HOUR_OF_DAY,1);
        startTimeDate = ca.getTime();
        ca.add(Calendar.HOUR_OF_DAY,2);
        endTimeDate = ca.getTime();
        
        ca.set(Calendar.HOUR_OF_DAY, 0);
        ca.add(Calendar.DAY_OF_MONTH, 1);
        startDayDate = ca.getTime();
        ca.add(Calendar.DAY_OF_MONTH, 1);
        endDayDate = ca.getTime();
    }
    
    /**
     * Asks the user to set a payment password first. The confirm label is attached through
     * setNegativeButton and opens Setpassword, while the cancel label sits on the positive slot
     * and only dismisses.
     */
    public void setPassword(final Context context){
        CustomDialogOblique.Builder customBuilder = new CustomDialogOblique.Builder(
                context);
        customBuilder.setTitle("请先设置支付密码")
                .setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The intent names the given context as its origin but is launched by this
                        // activity.
                        Intent intet= new Intent(context,Setpassword.class);
                        startActivity(intet);
                        dialog.dismiss();
                    }
                }).setPositiveButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
        customBuilder.create().show();
    }
    
    /**
     * Reads the stored login phone from the "parkinglogin" preference file; the getters below
     * follow the same pattern with another file or key.
     */
    public String getPhone() {
        Map<String,Object> map = new HashMap<String, Object>();
        map = SharePerefenceUtils.getBySp(getApplicationContext(), "parkinglogin", "phone");
        return (String) map.get("phone");
    }
    
    public String getPayResults() {
        Map<String,Object> map = new HashMap<String, Object>();
        map = SharePerefenceUtils.getBySp(getApplicationContext(), "wechatpay", "wechat");
        return (String) map.get("wechat");
    }
    
    /**
     * spKey serves both as the preference key inside the "payrequestjson" file and as the key read
     * back from the returned map.
     */
    public String getPayRequestJson(String spKey) {
        Map<String,Object> map = new HashMap<String, Object>();
        map = SharePerefenceUtils.getBySp(getApplicationContext(), "payrequestjson", spKey);
        return (String) map.get(spKey);
    }
    
    public String getNoncestr() {
        Map<String,Object> map = new HashMap<String, Object>();
        map = SharePerefenceUtils.getBySp(getApplicationContext(), "parkinglogin", "noncestr");
        return (String) map.get("noncestr");
    }
    
    public String getMoney() {
        Map<String,Object> map = new HashMap<String, Object>();
        map = SharePerefenceUtils.getBySp(getApplicationContext(), "parkinglogin", "money");
        return (String) map.get("money");
    }
    public String getPhoneSafe() {
        Map<String,Object> map = new HashMap<String, Object>();
        map = SharePerefenceUtils.getBySp(getApplicationContext(), "parkinglogin", "phoneNum");
        return (String) map.get("phoneNum");
    }
    public String getPayCode() {
        Map<String,Object> map = new HashMap<String, Object>();
        map = SharePerefenceUtils.getBySp(getApplicationContext(), "parkinglogin", "payCode");
        return (String) map.get("payCode");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call so Umeng analytics can bracket each period the screen is
        // visible; removing either side unbalances the session count.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    /**
     * Opens the date-time picker seeded with the stored start or end of the hour range. The picked
     * value replaces that same field, with its milliseconds dropped by longToDate, and is shown in
     * view.
     */
    public void showTimeDialog(final TextView view, final Context context, final boolean isStart) {
        DateTimePickerDialog dialog = null;
        if (isStart) {
            dialog = new DateTimePickerDialog(context, startTimeDate.getTime(),isWeek);
        }else {
            dialog = new DateTimePickerDialog(context, endTimeDate.getTime(),isWeek);
        }
        
        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
            
            @Override
            public void OnDateTimeSet(AlertDialog dialog, long date) {
                if (isStart) {
                    startTimeDate = longToDate(date);
                }else {
                    endTimeDate = longToDate(date);
                }
                // Week mode shows only HH:mm, for example 15:00. Otherwise the month, day and time
                // are shown in the MM月dd日 HH:mm pattern.
                if (isWeek) {
                    view.setText(getStringWeek(date));
                } else {
                    view.setText(getStringTime(date));
                }
            }
        });
        dialog.show();
    }

    /**
     * Same flow as showTimeDialog, applied to the day range and shown in the yyyy年MM月dd日 pattern.
     */
    public void showDayDialog(final TextView view, final Context context, final boolean isStart) {
        DatePickerDialog dialog = null;
        if (isStart) {
            dialog = new DatePickerDialog(context, startDayDate.getTime());
        }else {
            dialog = new DatePickerDialog(context, endDayDate.getTime());
        }
        
        dialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            
            @Override
            public void OnDateTimeSet(AlertDialog dialog, long date) {
                if (isStart) {
                    startDayDate = longToDate(date);
                }else {
                    endDayDate = longToDate(date);
                }
                view.setText(getStringDate(date));
            }
        });
        dialog.show();
    }
    
    /**
     * Full weekday name of the range start in the default locale ("EEEE"); it needs startTimeDate
     * to be seeded.
     */
    public String getWeek(){
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
        String dateString = formatter.format(startTimeDate);
        return dateString;
    }
    
    /**
     * Returns only hours and minutes. It accepts a Date or a millisecond Number, since
     * SimpleDateFormat.format takes either.
     */
    public String getStringWeek(Object date) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        String dateString = formatter.format(date);
        return dateString;
    }
    
    public String getStringTime(Object date) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm");
        String dateString = formatter.format(date);
        return dateString;
    }
    
    public String getStringDate(Object date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        String dateString = formatter.format(date);
        return dateString;
    }
    public String getContentTime(Object date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        String dateString = formatter.format(date);
        return dateString;
    }
        
    public String getRequestTime(Object date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(date);
        return dateString;
    }
    
    //在list上date是一个String，要转换成时间
    public String getRentTime (String date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        Long millis= null;
        try {
             millis = sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm");
        String dateString = formatter.format(millis);
        return dateString;
    }
    //在list上date是一个String，要转换成时间
    public String getRentDate(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        Long millis= null;
        try {
            millis = sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        String dateString = formatter.format(millis);
        return dateString;
    }
    /**
     * Returns the epoch millis of a yyyy-MM-dd HH:mm:ss string, or null when parsing fails,
     * because the exception is only printed.
     */
    public Long stringToLong(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        Long millis= null;
        try {
             millis = sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }
    
    /**
     * Round-trips the value through the second-precision pattern, so the returned Date has its
     * milliseconds dropped: a time ending in 15:00:00.750 comes back as 15:00:00.000.
     */
    public Date longToDate(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date time = null;
        try {
            time = sdf.parse(sdf.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
    
    public Date stringToDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date result = null;
        try {
            result = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * The type "time" replaces the hour range and "date" replaces the day range; any other type
     * changes nothing. Both strings must use the yyyy-MM-dd HH:mm:ss pattern, and the logging then
     * reads the newly set fields.
     */
    public void setDateTime(String start, String end, String type) {
        if ("time".equals(type)) {
            startTimeDate = stringToDate(start);
            endTimeDate = stringToDate(end);
            Log.e("startTimeDate", ""+getRequestTime(startTimeDate.getTime()));
            Log.e("endTimeDate", ""+getRequestTime(endTimeDate.getTime()));
        } else if ("date".equals(type)) {
            startDayDate = stringToDate(start);
            endDayDate = stringToDate(end);
            Log.e("startTimeDate", ""+getRequestTime(startDayDate.getTime()));
            Log.e("endTimeDate", ""+getRequestTime(endDayDate.getTime()));
        }
    }
    
    /**
     * The "week" type renders the hour range as HH:mm, and any unknown type leaves both views
     * untouched.
     */
    public void showDateTime(TextView startView, TextView endView, String type) {
        if ("time".equals(type)) {
            startView.setText(getStringTime(startTimeDate));
            endView.setText(getStringTime(endTimeDate));
        } else if ("date".equals(type)) {
            startView.setText(getStringDate(startDayDate));
            endView.setText(getStringDate(endDayDate));
        } else if ("week".equals(type)) {
            startView.setText(getStringWeek(startTimeDate));
            endView.setText(getStringWeek(endTimeDate));
        }
    }

    /**
     * These getters unbox to millis and so require the matching field to have been seeded.
     */
    public Long getStartTimeDate() {
        return startTimeDate.getTime();
    }
    
    public void setStartTimeDate(Date startTimeDate) {
        this.startTimeDate = startTimeDate;
    }
    
    public Long getEndTimeDate() {
        return endTimeDate.getTime();
    }
    
    public void setEndTimeDate(Date endTimeDate) {
        this.endTimeDate = endTimeDate;
    }
    
    public Long getStartDayDate() {
        return startDayDate.getTime();
    }

    public void setStartDayDate(Date startDayDate) {
        this.startDayDate = startDayDate;
    }

    public Long getEndDayDate() {
        return endDayDate.getTime();
    }

    public void setEndDayDate(Date endDayDate) {
        this.endDayDate = endDayDate;
    }

    /**
     * 记录安装的软件列表
     */
    public void setApps() {
        StringBuilder sb = new StringBuilder();
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
        for(int i = 0;i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if (i == packs.size()-1) {
                sb.append(p.packageName);
            }else {
                sb.append(p.packageName+",");
            }
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("app_name", sb.toString());
        
        SharePerefenceUtils.saveBySp(this, "apps", map);
    }
    
    /*
     *  获取安装的软件列表
     */
    public ArrayList<String> getApps() {
        // Reverses setApps by splitting on commas and skipping empty pieces, so an empty stored
        // string yields an empty list.
        String str = (String) SharePerefenceUtils.getBySp(this, "apps", "app_name").get("app_name");
        ArrayList<String> res = new ArrayList<String>();
        String[] split = str.split(",");
        for (int i = 0; i < split.length; i++) {
            if (!"".equals(split[i])) {
                res.add(split[i]);
            }
        }
        return res;
    }
    
    /**
     * True only when the whole input matches regex (Matcher.matches), so "\\d+" accepts "123" but
     * rejects "12a". The pattern is compiled anew on each call.
     */
    public boolean isTrue(String input, String regex) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input);
        return m.matches();
    }
    
    
    /**
     * Holds a package name. Equality and hashing also compare the enclosing activity, so two
     * instances with the same name from different activities are not equal.
     */
    public class PInfo {
        private String pname = "";

        public String getPname() {
            return pname;
        }

        public void setPname(String pname) {
            this.pname = pname;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((pname == null) ? 0 : pname.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            PInfo other = (PInfo) obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (pname == null) {
                if (other.pname != null)
                    return false;
            } else if (!pname.equals(other.pname))
                return false;
            return true;
        }

        private BaseActivity getOuterType() {
            return BaseActivity.this;
        }
    }
}
