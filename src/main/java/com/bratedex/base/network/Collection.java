/*
 * Holds a list of Entity objects plus a separately stored string; nothing here links the two, so
 * callers set each one themselves.
 */
package com.bratedex.base.network;

import java.util.ArrayList;

public class Collection
{
    // original data como String
    protected String mOriginalData;

    // lista de entidades (objetos genericos)
    protected ArrayList<Entity> mListEntities;

    public Collection()
    {
        mListEntities = new ArrayList<Entity>();
    }

    public boolean isEmpty()
    {
        return (mListEntities.size() == 0);
    }

    public void addEntity(Entity entity)
    {
        mListEntities.add(entity);
    }

    public String getOriginalData()
    {
        return this.mOriginalData;
    }

    public void setOriginalData(String data)
    {
        this.mOriginalData = data;
    }

    public ArrayList<Entity> getListEntities()
    {
        return mListEntities;
    }

    /**
     * The list must not be null, because isEmpty and addEntity dereference it directly.
     */
    public void setListEntities(ArrayList<Entity> list)
    {
        this.mListEntities = list;
    }
}
