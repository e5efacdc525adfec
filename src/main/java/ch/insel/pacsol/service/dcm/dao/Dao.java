package ch.insel.pacsol.service.dcm.dao;

import ch.insel.pacsol.domain.Entity;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.service.dcm.DcmException;
import ch.insel.pacsol.service.dcm.net.AttributeSet;
import ch.insel.pacsol.service.dcm.net.FindSCU;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dcm4che3.data.Attributes;

/**
 * Class {@link Dao} represents a base data accesss to retrieve medical data from server and load them to entity
 * object. The subclass shall overwrite {@link #load(Attributes)} and {@link #count(Entity)} to implement
 * specific retrieval.
 */
public abstract class Dao<T extends Entity> {

    protected Target local;
    protected Target remote;
    protected FindSCU findSCU;

    public Dao(Target local, Target remote) {
        this.local = local;
        this.remote = remote;
        // One FindSCU per DAO, bound to the local and remote targets given here; every query of
        // this DAO goes through it.
        findSCU = new FindSCU(local, remote);
    }

    /**
     * Finds entries for the given attribute set and returns the list of found attribute objects.
     * 
     * @param attributes
     * 
     * @return found attributes
     * 
     * @throws DcmException
     */
    public List<Attributes> find(AttributeSet attributes) throws DcmException {
        return this.findSCU.find(attributes);
    }

    /**
     * Loads values from the attributes compatible to the entity and returns a list of loaded entity objects.
     * 
     * @param attributes
     * 
     * @return list of entitie objects
     */
    public List<T> load(List<Attributes> attributes) {
        // A HashSet drops entities that are equal by the entity's own equals and hashCode, so
        // duplicate matches collapse to one and the returned order is not the server's order.
        Set<T> entities = new HashSet<>();
        for (Attributes attribute : attributes) {
            entities.add(load(attribute));
        }
        return new ArrayList<>(entities);
    }
    
    /**
     * Maps one matched attribute set to a new entity; called once per match by the list overload.
     */
    public abstract T load(Attributes attributes);

    /**
     * Subclasses return the number of instances below the entity; failures are swallowed there and
     * give 0.
     */
    public abstract Integer count(T entity);

}
