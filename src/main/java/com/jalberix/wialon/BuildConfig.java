package com.jalberix.wialon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.locationsolutions.ls2a.ls2atracker";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wialon_wialonLocal_whiteLabel_comLocationsolutionsLs2aLs2atracker";
  public static final int VERSION_CODE = 3482;
  public static final String VERSION_NAME = "2.12.25.3482";
  public static final String FEEDBACK_EMAIL = "support@tracker.example";
  public static final String NAVIGATION_MENU_SETTINGS = null;
  public static final String CUSTOM_MENU_ITEM = null;
  public static final String SDK_URL = "https://tracker.example";
  public static final String MAPS_NAME = "WebGIS";
  public static final String MAPS_API = "GoogleMaps";
  public static final boolean HAS_OUR_GOOGLE_KEY = false;
  public static final boolean IS_INTERNAL_GIS = true;
  public static final String YANDEX_MAPKIT_API_KEY = "YOUR_YANDEX_MAPKIT_API_KEY";
}
