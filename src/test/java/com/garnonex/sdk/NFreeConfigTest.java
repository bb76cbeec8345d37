/*
 * Checks that NFreeConfig.LoadXML reads the elements it knows into the values its toString shows,
 * and keeps the defaults for numbers it rejects.
 */
package com.garnonex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class NFreeConfigTest
{
	NFreeConfig load(String xml) throws Exception
	{
		XmlPullParser parser = Xml.newPullParser();
		// The fragment is wrapped in the root element, so each test passes only the child
		// elements.
		parser.setInput(new StringReader("<nfreeconfiguration>" + xml + "</nfreeconfiguration>"));
		NFreeConfig config = new NFreeConfig();
		config.LoadXML(parser);
		return config;
	}

	@Test
	public void valuesAreReadAndBadNumbersKeepTheDefaults() throws Exception
	{
		NFreeConfig config = load("<zone>dev</zone><useLog>true</useLog><httpTimeOutSec>30</httpTimeOutSec>"
				+ "<maxGameLogDataCount>-4</maxGameLogDataCount><sendGameLogDataIntervalMin>ten</sendGameLogDataIntervalMin>");
		// A count of -4 and an interval of "ten" leave 50 and 1, so negative and non-numeric
		// values are both rejected. Keys never given keep their defaults, such as Market=google.
		assertEquals("Configuration{Zone=dev, GameCode=null, GameTitle=null, Market=google, UseLog=true, HttpTimeOutSec=30, "
				+ "MaxGameLogCount=50, SendLogIntervalMin=1}", config.toString());
		// Zero is rejected too: a timeout of 0 leaves the default of 15, while the 30 above was
		// accepted.
		assertTrue(load("<httpTimeOutSec>0</httpTimeOutSec>").toString().contains("HttpTimeOutSec=15"));
	}
}
