/*
 * Source-only annotation listing the allowed market identifiers as string constants.
 */
package com.zaltelio.service;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Market {
    String CANDO = "cando";
    String IRAN_APPS = "iranapps";
    String MYKET = "myket";
    String GOOGLE_PLAY = "googleplay";
    String PARS_HUB = "parshub";
    String CAFEBAZAAR = "cafebazaar";
    String DEBUG = "debug";
}
