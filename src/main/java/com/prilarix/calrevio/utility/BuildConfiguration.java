/*
 * Loads the bundled config.properties asset once, on the first getInstance call, and copies its
 * keys into fields that the getters return unchanged. The constructor must read the file before
 * initBuildConfigrations copies values, because copying needs the loaded Properties. If the asset
 * can't be opened, properties stays null and every field keeps its default: null for strings,
 * false for trackException. getServerUrl is the one getter that computes a result, swapping the
 * scheme and host of a given address for SERVER_URL.
 */
package com.prilarix.calrevio.utility;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.prilarix.calrevio.base.CalreVioApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class BuildConfiguration
{
	/**
	 * Created lazily by getInstance; later calls return the same object, so the file is read once
	 * per process.
	 */
	private static BuildConfiguration instance;
	private Properties properties;
	
	/**
	 * Private class config
	 */
	private String parseAppId;
	private String parseClientKey;
	private String bugsenseKey;
	private String fbAppID;
	private String awsAccessKey;
	private String awsSecretkey;
	private String awsBucketName;
	private boolean trackException;
	private String serverUrl;
	
	private BuildConfiguration() {
		properties = null;
		this.readConfigFileAssets();
		this.initBuildConfigrations();
	}
	
	public static BuildConfiguration getInstance() {
		if(instance == null) {
			instance = new BuildConfiguration();
		}
		return instance;
	}
	
	private void readConfigFileAssets() {
		Resources resources = CalreVioApplication.getAppContext().getResources();
		AssetManager assetManager = resources.getAssets();
		try {
			// The name is relative to the assets root; a missing file throws IOException, which is
			// caught below.
			InputStream inputStream = assetManager.open("config.properties");
			properties = new Properties();
			properties.load(inputStream);
			inputStream.close();
			System.err.println("The properties are now loaded");
		} catch (IOException e) {
			System.err.println("Failed to open config.properties file");
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads from the Properties already in memory, not from the file, so calling it again restores
	 * the fields from the loaded values. A missing key leaves its string field null.
	 */
	public void initBuildConfigrations() {
		try {
			if(properties != null) {
				this.parseAppId = getStringProperty("PARSE_APP_ID");
				this.parseClientKey = getStringProperty("PARSE_CLIENT_KEY");
				this.fbAppID = getStringProperty("FACEBOOK_APP_ID");
				this.awsAccessKey = getStringProperty("AWS_ACCESS_KEY");
				this.awsSecretkey = getStringProperty("AWS_SECRET_KEY");
				this.awsBucketName = getStringProperty("AWS_BUCKET_NAME");
				this.bugsenseKey = getStringProperty("BUGSENSE_KEY");
				this.trackException = getBooleanProperty("TRACK_EXCEPTION");
				this.serverUrl = getStringProperty("SERVER_URL");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String getStringProperty(String constKey) {
		// Properties.load stores keys and values as Strings, so the cast holds; an absent key
		// yields null.
		return properties != null ? (String) properties.get(constKey) : null;
	}
	
	private boolean getBooleanProperty(String constKey) {
		// Only "true" in any letter case gives true, so "TRUE" does, while "yes", "1", an empty
		// value or an absent key all give false.
		boolean ret = false;
		String value = getStringProperty(constKey);
		if(value != null) {
			if(value.equalsIgnoreCase("true")) {
				ret = true;
			} else if(value.equalsIgnoreCase("false")) {
				ret = false;
			}
		}
		return ret;
	}
	
	public String getParseAppId() {
		return parseAppId;
	}
	
	public String getParseClientKey() {
		return parseClientKey;
	}
	
	public String getFBAppId() {
		return fbAppID;
	}
	
	public boolean isTrackException() {
		return trackException;
	}
	
	public String getAwsAccessKey() {
		return awsAccessKey;
	}
	
	public String getAwsSecretkey() {
		return awsSecretkey;
	}
	
	public String getBucketName() {
		return awsBucketName;
	}
	
	public String getBugsenseKey() {
		return bugsenseKey;
	}

	/**
	 * Points a fixed address of the app at the server that SERVER_URL names, keeping its path: with
	 * SERVER_URL=http://127.0.0.1:8765, "https://www.appserver.example/api" gives
	 * "http://127.0.0.1:8765/api". Without the key the address stays as it is.
	 */
	public String getServerUrl(String url) {
		if (serverUrl == null || serverUrl.length() == 0) {
			return url;
		}
		// The pattern takes a lowercase scheme, "://" and everything up to the first slash, so an
		// address with an uppercase scheme or no scheme comes back unchanged. The second argument
		// is a regex replacement string, in which $ and backslash have special meaning.
		return url.replaceFirst("^[a-z]+://[^/]+", serverUrl);
	}
}
