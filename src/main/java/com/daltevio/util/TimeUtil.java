/*
 * Converts between timestamp strings, date strings and relative "ago" labels, using
 * SimpleDateFormat in the default time zone. longToDate takes milliseconds and format takes
 * seconds. messageDateString parses a "yyyy-MM-dd HH:mm:ss" string and picks its label by elapsed
 * time.
 */
package com.daltevio.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	/**
	 * 将毫秒时间戳字符串按type格式转换为时间字符串
	 */
	public static String longToDate(String createDate, String type) {
		// A non-numeric string makes parseLong throw NumberFormatException, which this method does
		// not catch.
		long createdDate = Long.parseLong(createDate);
		Date date = new Date(createdDate);
		SimpleDateFormat dateFormat = new SimpleDateFormat(type);
		return dateFormat.format(date);
	}

	/**
	 * 将字符串转为时间戳，解析失败返回0
	 */
	public static long dateToLong(String user_time, String dateFormat) {
		// 0 is returned when parsing fails, which is the same value as the epoch itself.
		long l = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			Date d = sdf.parse(user_time);
			l = d.getTime();

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}

	/**
	 * 根据秒级时间戳 按pattern格式计算具体时间
	 */
	public static String format(String createDate, String pattern) {
		try {
			// 秒转换为毫秒
			long createdDate = Long.parseLong(createDate) * 1000;
			DateFormat format = new SimpleDateFormat(pattern, Locale.CHINESE);
			return format.format(new Date(createdDate));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 获取时间的描述
	 * 超过4天显示实际时间，超过1天显示?天前，超过1小时显示?小时前，1小时内显示?分前，1分钟内显示?秒前
	 */
	public static String messageDateString(String sdate){
		System.out.println(sdate);
		String time_str = "";
		try {  
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
            long cur_time=System.currentTimeMillis();
            long time=sf.parse(sdate).getTime();
            // The int product 1000*60*60*24*4 = 345600000 fits in an int. Elapsed time above it
            // shows the absolute date; below it, the largest whole unit is shown, truncated, so 90
            // minutes gives 1 hour.
            if(cur_time-time>1000*60*60*24*4){
            	time_str=TimeUtil.longToDate(time+"", "yyyy-MM-dd HH:mm");
            }else{
            	if(cur_time-time>1000*60*60*24){//24小时以上
            		time_str=(cur_time-time)/(1000*60*60*24)+"天前";
            	}else if(cur_time-time>1000*60*60){
            		time_str=(cur_time-time)/(1000*60*60)+"小时前";
            	}else{
            			if((cur_time-time)/(1000*60)>0) {
            				long minute=(cur_time-time)/(1000*60);
            				time_str=minute+"分前";
            			}else{
            				long second=(cur_time-time)/1000;
            				time_str=second+"秒前";
            			}
            		}
            	}
        } catch (ParseException e) {  
            // On a parse failure, time_str keeps its initial value and that value is returned.
            e.printStackTrace();  
        }  
		System.out.println("time_str "+time_str);
		return time_str;
	}

}
