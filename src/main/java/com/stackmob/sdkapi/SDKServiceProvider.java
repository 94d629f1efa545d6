package com.stackmob.sdkapi;

import com.stackmob.core.ServiceNotActivatedException;

public interface SDKServiceProvider {

    DatastoreService getDatastoreService();
    /**
     * The Facebook, Push and Twitter getters throw ServiceNotActivatedException; the datastore and
     * logger getters declare no exception.
     */
    FacebookService getFacebookService() throws ServiceNotActivatedException;

    /**
     * Loggers are obtained either per class or per name.
     */
    LoggerService getLoggerService(Class clazz);
    LoggerService getLoggerService(String loggerName);

    PushService getPushService() throws ServiceNotActivatedException;

    TwitterService getTwitterService() throws ServiceNotActivatedException;

    /**
     * Returns true if the environment being run on is a sandbox (developer test) environment.
     */
    boolean isSandbox();

    String getVersion();
}
