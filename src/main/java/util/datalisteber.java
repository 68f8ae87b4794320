/*
 * Single-method callback that receives a request's response text, which may be null.
 */
package util;

public interface datalisteber
{
	void onResponse(String response);
}
