package com.jaltatia.collaboration.ssl.util.sample;

public class SampleSSLUtil {

}
