package com.evvinia.unifypay.sdk.ui;

class WebViewPlaceholder {}
