package com.obvanex.appcloud.util;

import android.content.Context;

import com.obvanex.appcloud.core.widget.TipDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * app基础配置
 */
public final class AppConfig {

	// 配置信息hash集合
	private Hashtable<String, String> properties;
	// 配置对象
	private static AppConfig instance;
	// 当前主题摘要信息
	private String rootPathDigest = null;
	// 重载加载URL
	private String overrideUrl = null;


    private AppConfig(Context cxt) {
    	
        loadConfig(cxt);
    }
    
    /**
     * 
     * 描述:获取当前配置对象
     * @param cxt
     * @return
     */
    public static AppConfig getInstance(Context cxt)
    {
        if(instance == null)
        {
            instance = new AppConfig(cxt);
            // The digest is computed once, after the config has loaded. NodeProcesser compares URL
            // digests with it to recognise the root path URL.
            instance.rootPathDigest = StringUtil.digest(instance.getRootPath());
        }
        return instance;
    }

    public final String getRootPathDigest()
    {
        return rootPathDigest;
    }

    public final void setOverrideUrl(String ourl)
    {
        overrideUrl = ourl;
    }

    /**
     * 加载配置文件
     * @param cxt
     */
    private void loadConfig(Context cxt)
    {
        properties = new Hashtable<String, String>();
        InputStream is = null;
        try
        {
        	
            is = cxt.getAssets().open(AppConstants.CONFIG_FILE_NAME);
            BufferedReader reader;
            // Each line is read as key=value. The split limit of 2 keeps later '=' in the value,
            // so "a=b=c" gives key "a" and value "b=c". Lines with no '=', an empty key or an
            // empty value are skipped.
            for(reader = new BufferedReader(new InputStreamReader(is)); ;)
            {
                String line = reader.readLine();
                if(line == null)
                    break;
                String arr[] = line.split("=", 2);
                if(arr.length >= 2)
                {
                    String key = arr[0].trim();
                    String value = arr[1].trim();
                    if(key.length() > 0 && value.length() > 0)
                    {
                        if(properties.contains(key))
                            properties.remove(key);
                        // put replaces any earlier value, so the last line for a key wins.
                        properties.put(key, value);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // On any failure, properties stays empty or partly filled, so the getters may return
            // null. The tip shows for 5000 ms.
            new TipDialog(cxt).show("没有找到配置文件:" + AppConstants.CONFIG_FILE_NAME, 5000);
        }
        finally
        {
            if(is != null)
                try
                {
                    is.close();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
        }
    }

    /**
     * 
     * 描述:获取主题主地址
     * @return
     */
    public final String getBaseUrl()
    {
        // String.valueOf turns a missing root_path into "null". The result is root_path, then the
        // separator, then app_id.
        return (new StringBuilder(String.valueOf(properties.get("root_path")))).append(AppConstants.APP_PATH_SEPARATOR).append(getAppId()).toString();
    }

    public final String getRootPath()
    {
        return properties.get("root_path");
    }

    public final String getAppId()
    {
        return properties.get("app_id");
    }

    public final String getHomeUrl()
    {
        String rurl;
        // A non-empty override URL always takes precedence over the configured home page.
        if(overrideUrl != null && overrideUrl.length() > 0)
        {
            rurl = overrideUrl;
        } else
        {
            String yixinuserid = properties.get("yixinuserid");
            // Builds root_path + home_page + "?appid=" + app_id. "&yixinuserid=..." is appended
            // only when that key has text.
            rurl = (new StringBuilder(String.valueOf(properties.get("root_path")))).append(properties.get("home_page")).append("?").append("appid").append("=").append(getAppId()).append(StringUtil.hasText(yixinuserid) ? "&yixinuserid=" + yixinuserid : "").toString();
        }
        return rurl;
    }

    public final Hashtable<String, String> getProperties()
    {
        // Returns the table itself, so callers' changes show up here.
        return properties;
    }
}
