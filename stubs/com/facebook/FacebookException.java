// Stand-in for Facebook's FacebookException.
package com.facebook;

public class FacebookException extends RuntimeException {
}
