package com.bradeza.atv;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.bradeza.atv";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prod";
    public static final int VERSION_CODE = 52;
    public static final String VERSION_NAME = "5.7";
    public static final String API_BASE = "https://api.news-site.example/rest/";
    public static final String IMAGES_DOMAIN_URL = "https://images.news-site.example/";
    public static final String WEB_SITE_DOMAIN_URL = "https://www.news-site.example";
}
