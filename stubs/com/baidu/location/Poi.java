/* Stand-in for the Baidu location SDK: a nearby place; this stand-in finds none (see README). */
package com.baidu.location;

public class Poi {
}
