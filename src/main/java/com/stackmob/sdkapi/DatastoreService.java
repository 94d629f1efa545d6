/*
 * Contract for creating, reading, updating and deleting objects grouped under named object models,
 * plus listing those model names.
 */
package com.stackmob.sdkapi;

import com.stackmob.core.DatastoreException;
import com.stackmob.core.InvalidSchemaException;

import java.net.ConnectException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface DatastoreService {

    public Map<String, Object> createObject(String objectModel, Map<String,Object> objectProperties) throws InvalidSchemaException, DatastoreException;
    /**
     * Each query key maps to a list of values, and matching objects come back as a list of
     * property maps.
     */
    public List<Map<String,Object>> readObjects(String objectModel, Map<String, List<String>> queryParams) throws InvalidSchemaException, DatastoreException;
    public Map<String,Object> updateObject(String objectModel, String objectId, Map<String,Object> objectProperties) throws InvalidSchemaException, DatastoreException;
    public Boolean deleteObject(String objectModel, String objectId) throws InvalidSchemaException, DatastoreException;
    /**
     * Unlike the other methods, this one declares only ConnectException.
     */
    public Set<String> getObjectModelNames() throws ConnectException;
}
