package com.calnora.sidoarjo.Helper;

/**
 * An order entry; the screens only create it.
 */
public class ListSpk {
}
