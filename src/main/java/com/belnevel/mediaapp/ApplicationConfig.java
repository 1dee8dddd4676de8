/*
 * Holds a numbered list of integer ids and a selector field, app, that holds the id currently in
 * effect. The ids run from 1 to 92 with no gaps or repeats, so code comparing app against them can
 * tell every entry apart by value alone. No field is final, so any code in the package can
 * reassign them while the program runs.
 */
package com.belnevel.mediaapp;

/**
 * Package-private, so only classes in com.belnevel.mediaapp can read or change these fields.
 */
class ApplicationConfig {

    /**
     * These are non-final statics, not compile-time constants, so they cannot serve as case labels
     * in a switch; compare them against app with == or if chains instead.
     */
    public static int APPLICATION_SMOTRESHKA = 1;
    public static int APPLICATION_SM_STABLE = 2;
    public static int APPLICATION_SM_DEV = 3;
    public static int APPLICATION_SMOTRESHKA_SBER = 4;
    public static int APPLICATION_SMOTRESHKA_SBER_BOX = 5;
    public static int APPLICATION_MEGAFON = 6;
    public static int APPLICATION_MEGAFON_MOBILE = 7;
    public static int APPLICATION_MEGAFON_VIDEOSTRONG = 8;
    public static int APPLICATION_MEGAFON_Q5 = 9;
    public static int APPLICATION_INTER = 10;
    public static int APPLICATION_KRISTALL = 11;
    public static int APPLICATION_N3 = 12;
    public static int APPLICATION_RTRS = 13;
    public static int APPLICATION_LETAY = 14;
    public static int APPLICATION_SIBSETI = 15;
    public static int APPLICATION_LOVIT = 16;
    public static int APPLICATION_LOVIT_DEFAULT_SIGNATURE = 17;
    public static int APPLICATION_GETT = 18;
    public static int APPLICATION_ACTIVTV = 19;
    public static int APPLICATION_KCELL_DEMO = 20;
    public static int APPLICATION_ALMATV = 21;
    public static int APPLICATION_SAMSUNGTV = 22;
    public static int APPLICATION_SEVENSKYTV = 23;
    public static int APPLICATION_TELEKARTA = 24;
    public static int APPLICATION_ALTELTV = 25;
    public static int APPLICATION_CELLCARDTV = 26;
    public static int APPLICATION_BEELINETV = 27;
    public static int APPLICATION_TELE2TV = 28;
    public static int APPLICATION_QINO = 29;
    public static int APPLICATION_MTSTV = 30;
    public static int APPLICATION_MTSHOTELS = 31;
    public static int APPLICATION_TATTELEKOMTV = 32;
    public static int APPLICATION_BEETV = 33;
    public static int APPLICATION_TTC = 34;
    /**
     * Entries whose names mix letter case are ordinary ids in the same sequence; only the numeric
     * value takes part in comparisons.
     */
    public static int APPLICATION_ttc_home = 35;
    public static int APPLICATION_TTKTV = 36;
    public static int APPLICATION_BEELINEAMTV = 37;
    public static int APPLICATION_OTV = 38;
    public static int APPLICATION_OTV_plus = 39;
    public static int APPLICATION_ALMAGROUP = 40;
    public static int APPLICATION_NTVPLUS = 41;
    public static int APPLICATION_GALAMTV = 42;
    public static int APPLICATION_GALAMTVDEMO = 43;
    public static int APPLICATION_DARPLAY = 44;
    public static int APPLICATION_VIRGIN = 45;
    public static int APPLICATION_VOLNA = 46;
    public static int APPLICATION_UFANET = 47;
    public static int APPLICATION_AKADOTV = 48;
    public static int APPLICATION_ZELENAYATV = 49;
    public static int APPLICATION_MGTS = 50;
    public static int APPLICATION_PROGTEH = 51;
    public static int APPLICATION_GPM = 52;
    public static int APPLICATION_CHANNELONE = 53;
    public static int APPLICATION_TNT = 54;
    public static int APPLICATION_QWERTY = 55;
    public static int APPLICATION_SETANTA = 56;
    public static int APPLICATION_RZD = 57;
    public static int APPLICATION_KAZTELEKOM = 58;
    public static int APPLICATION_UCELL = 59;
    public static int APPLICATION_AZCONNECT = 60;
    public static int APPLICATION_UZTELECOM = 61;
    public static int APPLICATION_uztel_b2b = 62;
    public static int APPLICATION_UZTELECOMVIP = 63;
    public static int APPLICATION_MEGACOM = 64;
    public static int APPLICATION_OZBEELINE = 65;
    public static int APPLICATION_KCELL = 66;
    public static int APPLICATION_KAZTELEKOMB2B = 67;
    public static int APPLICATION_KIVI = 68;
    public static int APPLICATION_TRICOLOR = 69;
    public static int APPLICATION_METROSET = 70;
    public static int APPLICATION_RTVI = 71;
    public static int APPLICATION_MEGAITV = 72;
    public static int APPLICATION_PAZL = 73;
    public static int APPLICATION_POST = 74;
    public static int APPLICATION_Vainakh = 75;
    public static int APPLICATION_INSYS = 76;
    public static int APPLICATION_ORIONTV = 77;
    public static int APPLICATION_ZALA = 78;
    public static int APPLICATION_SARKOR = 79;
    public static int APPLICATION_FILMODOS = 80;
    public static int APPLICATION_AVANTA = 81;
    public static int APPLICATION_AJOYIB = 82;
    public static int APPLICATION_MOBIUZ = 83;
    public static int APPLICATION_KION = 84;
    public static int APPLICATION_INSYS_NEW = 85;
    public static int APPLICATION_tvcom = 86;
    public static int APPLICATION_HOPHOP = 87;
    public static int APPLICATION_RUMO = 88;
    public static int APPLICATION_VTB = 89;
    public static int APPLICATION_AKNET = 90;
    public static int APPLICATION_WILDRED = 91;
    /**
     * The highest id is 92, so a new entry should take 93; a repeated value would make a
     * comparison against app match two entries at once.
     */
    public static int APPLICATION_DTEL = 92;


    /**
     * Copies the value 29 once, when the class is initialized, so reassigning the source constant
     * later does not change app. Setting app to a value outside 1 to 92 would match none of the
     * ids.
     */
    public static int app = APPLICATION_QINO;
}
