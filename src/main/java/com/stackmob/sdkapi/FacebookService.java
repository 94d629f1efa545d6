package com.stackmob.sdkapi;

import com.stackmob.core.FacebookServiceException;

public interface FacebookService {
	/**
	 * Looks up a user's Facebook ID.
	 * 
	 * @param username
	 * @param facebookToken
	 * @return the Facebook ID, null if not found
	 * @throws FacebookServiceException
	 */
	public String findUser(String username, String facebookToken) throws FacebookServiceException;
	
	/**
	 * Links the given Facebook ID to the user with (username/password).
	 * 
	 * @param username
	 * @param password
	 * @param facebookId
	 * @return true if facebookId was successfully linked to the user specified by credentials, false otherwise
	 * @throws FacebookServiceException
	 */
	public boolean linkFacebookIdToUser(String username, String password, String facebookId) throws FacebookServiceException;
	
	/**
	 * Has the same parameter list and the same declared exception as linkFacebookIdToUser.
	 */
	public boolean createUserWithFacebookId(String username, String password, String facebookId) throws FacebookServiceException;
	
	/**
	 * Publishes a message for the Facebook user associated with (username/password).
	 * 
	 * @param username
	 * @param password
	 * @param message
	 * @throws FacebookServiceException
	 */
	public String publishMessage(String username, String password, String message) throws FacebookServiceException;
}
