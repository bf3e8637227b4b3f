package com.eg.app.common;

public class Config {
	// Web Server URL
    public final static String WEB_SERVER_URL_ROOT = "http://www.menuservice.example/app/";

}
