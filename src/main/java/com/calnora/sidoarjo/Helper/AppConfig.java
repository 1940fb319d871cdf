package com.calnora.sidoarjo.Helper;

/**
 * Addresses of the service's server. Every URL is built from BASE_URL, which the system property
 * "sidoarjo.server" sets (the build points it at the server replacement on this machine).
 */
public class AppConfig {

    public static final String BASE_URL = System.getProperty("sidoarjo.server", "http://localhost:8080/");

    public static final String URL_CHECK_VERSI = BASE_URL + "cek_versi";
    public static final String URL_LOGIN = BASE_URL + "login";
    public static final String URL_SPK = BASE_URL + "spk";
    public static final String URL_HISTORI = BASE_URL + "histori";
    public static final String URL_SPK_DET = BASE_URL + "spk_det";
    public static final String URL_SPK_DET_STATUS = BASE_URL + "spk_det_status";
    public static final String URL_SPK_BATAL = BASE_URL + "spk_batal";
    public static final String URL_VIRTUAL = BASE_URL + "virtual";
    public static final String URL_QRCODE = BASE_URL + "qrcode";
    public static final String URL_INFO = BASE_URL + "info";
    public static final String URL_IPLT = BASE_URL + "iplt";
    public static final String URL_IPLT_CARI = BASE_URL + "iplt_cari";
    public static final String URL_IPLT_FOUND = BASE_URL + "iplt_found";
    public static final String URL_IPLT_DATA = BASE_URL + "iplt_data";
    public static final String URL_RUBAH_PASS = BASE_URL + "rubah_pass";
}
