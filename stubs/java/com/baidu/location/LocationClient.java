// Stand-in for the Baidu location SDK: the app names this type for a field and never calls it.
package com.baidu.location;

public class LocationClient {
}
