package com.quavalia.mobileoffice.plugin.barcodescanner;

/**
 * The source of the intent which started the app.
 */
/*package*/ enum IntentSource {
  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  /**
   * No recognised source started the app.
   */
  NONE
}
