package com.app.saud.blogpress.app;

public class AppConfig {

    public static final Boolean REVERSE_LAYOUT = false;
    // the blog's API root; a run or a test points it at the API stand-in (stubs/api_server.py)
    public static String API_URL = "https://blog.example/wp-json/bp4a-api/v2/";
    public static final String API_USERNAME = "YOUR_API_USERNAME";
    public static final String API_PASSWORD = "YOUR_API_PASSWORD";
}
