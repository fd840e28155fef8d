package com.k12.teacher.utils.PTTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/** Callback for a reply whose result is a JSON array of T. */
public abstract class ObjListNetData<T> extends ObjNetData<List<T>> {
    @Override
    protected Type modelType() {
        return TypeToken.getParameterized(List.class, typeArgument(ObjListNetData.class)).getType();
    }
}
