// Stand-in for the Facebook SDK's request batch: runs each request asynchronously.
package com.facebook;

public class GraphRequestBatch
{
	private final GraphRequest[] mRequests;

	public GraphRequestBatch(GraphRequest... requests)
	{
		mRequests = requests;
	}

	/** The stand-in answers at once, so there is nothing to time out. */
	public void setTimeout(int timeoutInMilliseconds)
	{
	}

	public void executeAsync()
	{
		for (GraphRequest request : mRequests)
			request.executeAsync();
	}
}
