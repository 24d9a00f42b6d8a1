package com.bratedex.base.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one JSON object, which is either given directly or parsed later from the raw web service
 * text.
 */
public class Entity implements Comparable<Entity>
{
    // original data como JSONObject para una deserializacion
    protected JSONObject mJSON;

    // prioridad del item, es usado en el ordenamiento de entidades
    protected int mPriority = 0;

    // Data original como viene del webservice
    protected String mOriginalData;

    public Entity()
    {

    }

    public Entity(String originalData)
    {
        this.mOriginalData = originalData;
    }

    public Entity(JSONObject json)
    {
        this.mJSON = json;
    }

    /**
     * Obtiene el dato con el key indicado
     *
     * @param key llave del elemento en la entidad
     * @return Object
     */
    public Object getData(String key)
    {

        Object data = null;

        if (containKey(key))
        {
            try
            {
                data = mJSON.get(key);
            }
            catch (JSONException jsonException)
            {
                data = null;
            }
        }

        return data;
    }

    /**
     * Creates an empty JSON object when there is none and the original data cannot be parsed.
     * Returns false when org.json rejects the pair, for example a NaN or infinite number.
     */
    public boolean addData(String key, Object data)
    {
        boolean result = true;
        if (!hasJSONData())
        {
            mJSON = new JSONObject();
        }
        try
        {
            mJSON.put(key, data);
        }
        catch (JSONException e)
        {
            result = false;
        }
        return result;
    }

    /**
     * Obtiene el dato con el key indicado convertido en String
     *
     * @param key llave del elemento en la entidad
     * @return String
     */
    public String getString(String key)
    {

        String stringToReturn = null;

        if (containKey(key))
        {
            try
            {
                stringToReturn = mJSON.getString(key);
            }
            catch (JSONException e)
            {
                stringToReturn = null;
            }
        }

        return stringToReturn;
    }

    /**
     * Obtiene el dato con el key indicado convertido en entero
     *
     * @param key llave del elemento en la entidad
     * @return int
     */
    public int getInt(String key)
    {
        // -1 is returned for a missing key, for a value that cannot be converted, and for a stored
        // -1 alike.
        int valueToReturn = -1;

        if (containKey(key))
        {
            try
            {
                valueToReturn = mJSON.getInt(key);
            }
            catch (JSONException e)
            {
                valueToReturn = -1;
            }
        }

        return valueToReturn;
    }

    /**
     * Reads the value as a string and parses it, so both "2.5" and 2.5 give 2.5f. Any failure,
     * including a bad number format, gives -1.0f.
     */
    public float getFloat(String key)
    {
        float valueToReturn = -1.0f;

        if (containKey(key))
        {
            try
            {
                valueToReturn = Float.parseFloat(mJSON.getString(key));
            }
            catch (Exception e)
            {
                valueToReturn = -1.0f;
            }
        }

        return valueToReturn;
    }

    /**
     * Obtiene el dato con el key indicado convertido en boolean
     *
     * @param key llave del elemento en la entidad
     * @return boolean
     */
    public boolean getBoolean(String key)
    {
        // A missing or non-boolean value gives false, the same result as a stored false.
        boolean valueToReturn = false;

        if (containKey(key))
        {
            try
            {
                valueToReturn = mJSON.getBoolean(key);
            }
            catch (JSONException e)
            {
                valueToReturn = false;
            }
        }

        return valueToReturn;
    }

    /**
     * Obtiene el dato con el key indicado convertido en arreglo de
     * JSONObject (JSONArray)
     *
     * @param key llave del elemento en la entidad
     * @return JSONArray
     */
    public JSONArray getJSONArray(String key)
    {
        JSONArray detailValue = null;

        if (containKey(key))
        {
            try
            {
                detailValue = mJSON.getJSONArray(key);
            }
            catch (JSONException e)
            {
                detailValue = null;
            }
        }
        return detailValue;
    }

    /**
     * Obtiene el dato con el key indicado convertido en JSONObject
     *
     * @param key llave del elemento en la entidad
     * @return JSONObject
     */
    public JSONObject getJSONWithKey(String key)
    {
        JSONObject json = null;
        if (containKey(key))
        {
            try
            {
                json = mJSON.getJSONObject(key);
            }
            catch (Exception e)
            {
                json = null;
            }
        }
        return json;
    }

    /**
     * Método para validar que el objeto json contenga el key
     *
     * @param key llave del elemento en la entidad
     * @return true, si el objeto json contiene el key, false sino lo contiene
     */
    public boolean containKey(String key)
    {
        boolean contain = false;
        if (hasJSONData())
        {
            contain = mJSON.has(key);
        }
        else
        {
            contain = false;
        }
        return contain;
    }

    /**
     * Parses mOriginalData into mJSON the first time it is needed. Once mJSON is set, later calls
     * to setOriginalData are not parsed again. A failed parse leaves mJSON null, so the next call
     * tries again.
     */
    public boolean hasJSONData()
    {
        if (mJSON != null)
        {
            return true;
        }
        else if (mOriginalData != null)
        {
            try
            {
                mJSON = new JSONObject(mOriginalData);
            }
            catch (Exception e)
            {
                return false;
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean hasKey(String key)
    {
        if (hasJSONData())
        {
            return mJSON.has(key);
        }
        else
        {
            return false;
        }
    }

    public String getOriginalData()
    {
        return this.mOriginalData;
    }

    /**
     * Has no effect on the data read by the getters once mJSON has already been built.
     */
    public void setOriginalData(String originalData)
    {
        this.mOriginalData = originalData;
    }

    public JSONObject getJSON()
    {
        return mJSON;
    }

    public void setJSON(JSONObject json)
    {
        mJSON = json;
    }

    // region COMPARABLE

    /**
     * Sirve para obtener prioridad del item a la hora de ordenar entidades.
     *
     * @return int Prioridad del item.
     */
    public int getPriority()
    {
        return mPriority;
    }

    /**
     * Sirve para establecer la prioridad del item para cuando se ordenen las
     * entidades.
     *
     * @param priority : Prioridad del item.
     */
    public void setPriority(int priority)
    {
        this.mPriority = priority;
    }

    /**
     * Lower priority sorts first. With priorities 3 and 5, the result is -2.
     */
    @Override
    public int compareTo(Entity another)
    {
        int entityResult = 0;
        entityResult = this.mPriority - another.getPriority();
        return entityResult;
    }
    // endregion
}
