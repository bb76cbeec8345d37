// Stand-in for the Facebook SDK's request batch: runs each request asynchronously.
package com.facebook;

public class GraphRequestBatch
{
	private final GraphRequest[] mRequests;
	private int mTimeout;

	public GraphRequestBatch(GraphRequest... requests)
	{
		mRequests = requests;
	}

	public void setTimeout(int timeoutInMilliseconds)
	{
		mTimeout = timeoutInMilliseconds;
	}

	public void executeAsync()
	{
		for (GraphRequest request : mRequests)
			request.executeAsync();
	}
}
