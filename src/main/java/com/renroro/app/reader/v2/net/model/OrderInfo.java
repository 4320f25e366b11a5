/*
 * Empty order model type with no fields or behavior.
 */
package com.renroro.app.reader.v2.net.model;

public class OrderInfo {
}
