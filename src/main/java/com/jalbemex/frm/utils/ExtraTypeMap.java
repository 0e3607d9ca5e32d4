/*
 * A raw-typed HashMap subclass that adds no entries or behavior of its own.
 */
package com.jalbemex.frm.utils;

import java.util.HashMap;

@SuppressWarnings({"serial"})
class ExtraTypeMap extends HashMap{
}
