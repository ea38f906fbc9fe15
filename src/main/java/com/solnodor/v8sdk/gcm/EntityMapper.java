package com.solnodor.v8sdk.gcm;

import java.util.Collection;

/**
 * Interface defining how to map an object to another of another type. Useful
 * when mapping fields between two items with different field names (e.g. data
 * layer object and domain layer object)
 *
 */
public interface EntityMapper<DataEntityType, DomainEntityType> {
    /*
     * Maps a single object to another type
     */
    DomainEntityType map(DataEntityType dataEntity);

    /*
     * Maps a list of objects to a list of another type
     */
    Collection<DomainEntityType> map(Collection<DataEntityType> dataEntities);
}
