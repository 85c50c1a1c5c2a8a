/*
 * Helper routines for an MD5 hex digest, text files in the app cache directory, random integers,
 * timestamp formatting and parsing a config XML into a ConfigWidget. loadConfigServer ties several
 * of them together: it reads config.xml from the assets, parses it, and writes the ConfigWidget's
 * string form into the cache under the MD5 of "config.xml", the same name the calendar widget
 * reads, before calling the listener. Exceptions are printed and turned into an empty string or
 * null instead of being thrown.
 */
package com.elbelix.launcher.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.format.DateFormat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Utils {
    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            byte[] byteData = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte aByteData : byteData) {
                // Masking with 0xff maps a negative byte to 0..255, so byte -1 gives "ff"; byte 10
                // gives "a", which the padding below turns into "0a", so each byte adds two
                // characters and the MD5 result is 32 long.
                String hex = Integer.toHexString(0xff & aByteData);
                while (hex.length() < 2) hex = "0" + hex;
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void saveCacheFile(Context context, String name, String content) {
        try {
            // FileWriter without append replaces whatever the file held before.
            FileWriter fstream = new FileWriter(new File(context.getCacheDir(), name).getAbsoluteFile());
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(content);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCacheFile(Context context, String name) {
        try {
            File cache = new File(context.getCacheDir(), name);
            FileReader fstream = new FileReader(cache);
            BufferedReader reader = new BufferedReader(fstream);
            String line;
            StringBuilder lines = new StringBuilder();
            // readLine drops line breaks, so a multi-line file comes back joined into one line;
            // text without newlines comes back unchanged.
            while ((line = reader.readLine()) != null) {
                lines.append(line);
            }
            String data = lines.toString();
            fstream.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means the file could not be read, for example because it has not been written yet.
        return null;
    }

    public static int getRandomNumber(int min,int max) {
        // Both ends are inclusive: min 3 and max 5 give nextInt(3) + 3, that is 3, 4 or 5; max
        // must be at least min, since nextInt throws for a bound of zero or less.
        return (new Random()).nextInt((max - min) + 1) + min;
    }

    public static String getTime(long timestamp,String format) {
        // The calendar uses the device default time zone; the overload below takes the zone
        // explicitly.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(timestamp);
        return DateFormat.format(format, calendar).toString();
    }

    public static String getTime(TimeZone timeZone,long timestamp,String format) {
        Calendar calendar = Calendar.getInstance(timeZone,Locale.ENGLISH);
        calendar.setTimeInMillis(timestamp);
        return DateFormat.format(format, calendar).toString();
    }

    public static ConfigWidget convertConfigXML(String xml) {
        try {
            DocumentBuilderFactory dBF = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dBF.newDocumentBuilder();
            // Appending "" turns a null argument into the text "null", which fails to parse and
            // ends in the catch, so the result is null.
            InputStream inputStream = new ByteArrayInputStream((xml + "").getBytes("UTF-8"));
            Document doc = dBuilder.parse(inputStream);
            doc.getDocumentElement().normalize();
            // Only the first item element is read, and its seven attributes become the
            // ConfigWidget fields; getAttribute returns an empty string for an absent attribute.
            Element parent = (Element) doc.getElementsByTagName("item").item(0);
            String enable_lich = parent.getAttribute("enable_lich");
            String color_backgroud_row_week = parent.getAttribute("color_backgroud_row_week");
            String color_text_in_rowweek = parent.getAttribute("color_text_in_rowweek");
            String color_text_dayinmonth = parent.getAttribute("color_text_dayinmonth");
            String color_text_dayoutmonth = parent.getAttribute("color_text_dayoutmonth");
            String color_text_big_date = parent.getAttribute("color_text_big_date");
            String color_text_weather = parent.getAttribute("color_text_weather");
            return new ConfigWidget(enable_lich, color_backgroud_row_week, color_text_in_rowweek, color_text_dayinmonth,
                    color_text_dayoutmonth, color_text_big_date, color_text_weather);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void loadConfigServer(final Context context, final ResultListener resultListener) {
        AssetManager am = context.getAssets();
        String data = null;
        try {
            // Load file
            InputStream inputStream = am.open("config.xml");
            // The whole asset is read into one buffer of the reported size and decoded with the
            // platform default charset.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            data = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The calendar widget later reads this cache entry back and parses it with Gson as a
        // ConfigWidget.
        ConfigWidget configWidget = convertConfigXML(data);
        Utils.saveCacheFile(context, Utils.md5("config.xml"), configWidget.toString());
        // The listener runs on the calling thread, after the cache file has been written.
        if (resultListener != null) {
            resultListener.onResult();
        }
    }
}
