/*
 * Checks the StackMob custom-code contract: a method names itself, lists its parameters and
 * returns a ResponseToProcess, and a response gives back the status code and map it was built
 * with, whether the code comes as an int or as a netty HttpResponseStatus.
 */
package com.pridetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.stackmob.core.MethodVerb;
import com.stackmob.core.customcode.CustomCodeMethod;
import com.stackmob.core.rest.ProcessedAPIRequest;
import com.stackmob.core.rest.ResponseToProcess;
import com.stackmob.sdkapi.SDKServiceProvider;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.junit.Test;

public class StackMobTest {

	/**
	 * Answers HTTP 200 with a fixed "hello world" message whatever the request holds; execute
	 * reads neither argument.
	 */
	public static class HelloWorld implements CustomCodeMethod {
		public String getMethodName() {
			return "hello_world";
		}

		public List<String> getParams() {
			return Arrays.asList("name");
		}

		public ResponseToProcess execute(ProcessedAPIRequest request, SDKServiceProvider services) {
			return new ResponseToProcess(HttpURLConnection.HTTP_OK, Collections.singletonMap("msg", "hello world"));
		}
	}

	@Test
	public void readmeExampleReturnsItsResponse() {
		CustomCodeMethod method = new HelloWorld();
		// The services argument is null because execute never reads it.
		ResponseToProcess r = method.execute(new ProcessedAPIRequest(MethodVerb.GET, "/hello_world", "jane",
				Collections.singletonMap("name", "jane"), "", "app", 0, "hello_world", 0), null);
		assertEquals("hello_world", method.getMethodName());
		assertEquals(Arrays.asList("name"), method.getParams());
		assertEquals(200, r.getResponseCode());
		assertEquals(Collections.singletonMap("msg", "hello world"), r.getResponseMap());
	}

	@Test
	public void responseGivesTheCodeAndMapItWasBuiltWith() {
		Map<String, String> map = Collections.singletonMap("error", "no such user");
		ResponseToProcess r = new ResponseToProcess(404, map);
		assertEquals(404, r.getResponseCode());
		assertSame(map, r.getResponseMap());
		// A response built without a map reports an empty one; with a map, the tests require the
		// very same instance back.
		r = new ResponseToProcess(HttpURLConnection.HTTP_CREATED);
		assertEquals(201, r.getResponseCode());
		assertTrue(r.getResponseMap().isEmpty());
		r = new ResponseToProcess(HttpResponseStatus.BAD_REQUEST, map);
		assertEquals(400, r.getResponseCode());
		assertSame(map, r.getResponseMap());
		assertTrue(new ResponseToProcess(HttpResponseStatus.OK).getResponseMap().isEmpty());
	}
}
