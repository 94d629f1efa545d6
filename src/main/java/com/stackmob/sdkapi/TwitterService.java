package com.stackmob.sdkapi;

import com.stackmob.core.TwitterServiceException;

/**
 * Every method takes username and password and declares TwitterServiceException. findAndVerifyUser
 * is overloaded: with twitterHandle it looks up that handle's uid, and without it it looks up the
 * user's own uid. Both overloads return null when nothing is found. The link, create and update
 * methods return boolean, although their javadocs document no return value.
 */
public interface TwitterService {

	/**
	 * Returns the Twitter handle of the user with (username/password).
	 * 
	 * @param username
	 * @param password
	 * @return the Twitter handle of the user with (username/password)
	 * @throws TwitterServiceException
	 */
	public abstract String findUsername(String username, String password)
			throws TwitterServiceException;

	/**
	 * Verifies (username/password) and looks up the Twitter uid associated with twitterHandle.
	 * 
	 * @param username
	 * @param password
	 * @param twitterHandle
	 * @return the Twitter uid of the user, null if not found
	 * @throws TwitterServiceException
	 */
	public abstract String findAndVerifyUser(String username,
			String password, String twitterHandle) throws TwitterServiceException;

	/**
	 * Checks whether a user exists with (username/password).
	 * 
	 * @param username
	 * @param password
	 * @return true if user exists, false otherwise
	 * @throws TwitterServiceException
	 */
	public abstract boolean verifyCredentials(String username,
			String password) throws TwitterServiceException;
	
	/**
	 * Verifies (username/password) and looks up the Twitter uid of that user.
	 * 
	 * @param username
	 * @param password
	 * @return the Twitter uid of the user, null if not found
	 * @throws TwitterServiceException
	 */
	public abstract String findAndVerifyUser(String username,
			String password) throws TwitterServiceException;

	/**
	 * Links the given Twitter uid/tokens to the user with (username/password).
	 * 
	 * @param username
	 * @param password
	 * @param twitterUid
	 * @param twitterTokens
	 * @throws TwitterServiceException
	 */
	public abstract boolean linkUserWithTwitter(String username,
			String password, String twitterUid, String twitterTokens)
			throws TwitterServiceException;

	/**
	 * Creates a user with (username/password) linked to the given Twitter information.
	 * 
	 * @param username
	 * @param password
	 * @param twitterUid
	 * @param twitterTokens
	 * @throws TwitterServiceException
	 */
	public abstract boolean createUserWithTwitter(String username,
			String password, String twitterUid, String twitterTokens)
			throws TwitterServiceException;

	/**
	 * Verifies (username/password) and updates the Twitter status with status.
	 * 
	 * @param username
	 * @param password
	 * @param status
	 * @throws TwitterServiceException
	 */
	public abstract boolean updateStatus(String username,
			String password, String status) throws TwitterServiceException;
	
}
