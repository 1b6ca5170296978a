package com.stock.exchange;

/**
 * Held by Login as a field; nothing calls it.
 */
public class JSONParser {
}
