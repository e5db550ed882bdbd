package com.torvania.talkwee;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torvania.talkwee";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 60;
  public static final String VERSION_NAME = "1.0.59";
  public static final String APIKEY = "https://app-backend.example/Api/Game/addhistory.php";
  public static final String APIPRE = "https://app-backend.example/Api/";
}
