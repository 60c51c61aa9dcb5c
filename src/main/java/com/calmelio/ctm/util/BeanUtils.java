package com.calmelio.ctm.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Utilities and helper methods to perform different bean related functions
 *
 */
public class BeanUtils {
    /**
     * This method converts a String to its canonical equivalent. This method uses the
     * {@link Introspector#decapitalize(String)} method - see its JavaDoc for more details
     * 
     * @param sName the String to convert
     * @return the canonical equivalent; or <code>null</code> if the parameter is <code>null</code>
     */
    public static String decapitalize(String sName){
        String sCanonic = sName;

        if(null != sCanonic){
            sCanonic = Introspector.decapitalize(sCanonic);
        }

        return sCanonic;
    }

    /**
     * Set bean properties using names (as String) and values stored in map. Names are matched case-sensitively.
     *
     * @param bean target bean to set properties on
     * @param properties map containing properties
     */
    public static void setProperties(Object bean, Map<String, Object> properties){
        setProperties(bean, properties, false);
    }

    /**
     * Set bean properties using names (as String) and values stored in map
     *
     * @param bean target bean to set properties on
     * @param properties map containing properties
     * @param bIgnoreCase true if method should ignore case
     */
    public static void setProperties(Object bean, Map<String, Object> properties, boolean bIgnoreCase) {
        if(null != bean && null != properties && !properties.isEmpty()) {
            // One try covers the whole loop. Per-property failures are swallowed inside
            // setProperty, so only an introspection failure ends the loop early.
            try {
                // Get properties descriptors:
                final BeanInfo info = Introspector.getBeanInfo(bean.getClass());
                final PropertyDescriptor[] descriptors = info.getPropertyDescriptors();

                // Set all properties:
                for (int i = 0; i < descriptors.length; i++) {
                    // Find property with specified name in properties argument:
                    final String sName = descriptors[i].getName();

                    // A key mapped to null counts as absent, so a property is never set to null
                    // from the map.
                    Object value = properties.get(sName); // try exact match before iterating

                    if (null == value) {
                        // Failed to find exact match
                        if (bIgnoreCase) {
                            // Try to find case-insensitive match:
                            for (Iterator<Map.Entry<String, Object>> it = properties.entrySet().iterator(); it.hasNext();) {
                                final Map.Entry<String, Object> entry = it.next();

                                if (sName.equalsIgnoreCase(entry.getKey())) {
                                    value = entry.getValue();
                                    break; // for(Iterator<Map.Entry<String,Object>>it=...
                                }
                            }
                        }
                    }

                    if (null != value) {
                        // Found matching value - now try to set the property:
                        setProperty(bean, descriptors[i], value);
                    }
                }
            } catch (Exception e) {
                // Ignore all exceptions thrown by details...
            }
        }
    }

    /**
     * Set bean property using property descriptor and value
     *
     * @param bean target object to set property on
     * @param descriptor details of the property to set
     * @param value value to set
     */
    public static void setProperty(Object bean, PropertyDescriptor descriptor, Object value) {
        try {
            // Determine property and parameter type:
            Class<?> propertyClass = descriptor.getPropertyType();
            final Method method = descriptor.getWriteMethod();

            if (null != method && Modifier.isPublic(method.getModifiers())) {
                final Object parameter;

                // Lookup parameter types of setter's signature:
                if (propertyClass.isArray() && !propertyClass.isInstance(value)) {
                    // This setter takes arrays, let's test if we have suitable normalized value:
                    propertyClass = propertyClass.getComponentType();

                    Object tmp = normalizeValue(propertyClass, value);

                    if(null != tmp){
                        // Construct an array with a single component:
                        parameter = Array.newInstance(propertyClass, 1);
                        Array.set(parameter, 0, tmp);
                    }
                    else
                        parameter = null;
                }
                else
                    parameter = normalizeValue(propertyClass, value);

                // A value that could not be converted is passed as is. The resulting reflection
                // exception is swallowed, so the property keeps its old value.
                method.invoke(bean, new Object[] {parameter});
            }
        } catch (Throwable e) {
            // Simply ignore any exceptions
        }
    }

    /**
     * Set bean property using property name and value
     *
     * @param bean target object to set property on
     * @param sName name of property to set
     * @param value value to set
     */
    public static void setProperty(Object bean, String sName, Object value) {
        setProperty(bean, sName, value, false);
    }

    /**
     * Set bean property using property name and value
     *
     * @param bean target object to set property on
     * @param sName name of property to set
     * @param value value to set
     * @param bIgnoreCase true if the case of the <code>sName</code> should be ignored
     */
    public static void setProperty(Object bean, String sName, Object value, boolean bIgnoreCase) {
        if (null != bean) {
            final PropertyDescriptor descriptor = getPropertyDescriptor(bean.getClass(), sName, bIgnoreCase);

            if(null != descriptor) {
                try {
                    setProperty(bean, descriptor, value);
                } catch (Throwable e) {
                    // Simply ignore any exceptions
                }
            }
        }
    }

    /**
     * Find the descriptor for a single property on the specified class, matching the name case-insensitively.
     *
     * @param beanClass
     * @param sName name of the property (case is ignored)
     * @return retrieved property descriptor from the specified class -
     *         <code>null</code> if no such property descriptor exists
     */
    public static PropertyDescriptor getPropertyDescriptor(Class<?> beanClass, String sName) {
        // Case-insensitive by default, unlike setProperties(bean, properties), which matches
        // case-sensitively.
        return(getPropertyDescriptor(beanClass, sName, true));
    }

    /**
     * Find the descriptor for a single property on the specified class, optionally matching the name case-insensitively.
     *
     * @param beanClass
     * @param sName name of the property
     * @param bIgnoreCase <code>true</code> iff the case of the name should be ignored in property matches
     * @return retrieved property descriptor from the specified class -
     *         <code>null</code> if no such property descriptor exists
     */
    public static PropertyDescriptor getPropertyDescriptor(Class<?> beanClass, String sName, boolean bIgnoreCase) {
        PropertyDescriptor ret = null;

        if(null != beanClass) {
            try {
                // Get properties descriptors:
                final BeanInfo info = Introspector.getBeanInfo(beanClass);
                final PropertyDescriptor[] descriptors = info.getPropertyDescriptors();

                if (bIgnoreCase) {
                    // Look for the given name ignoring case:
                    for (int i = 0; i < descriptors.length; i++) {
                        // Returns the first descriptor in BeanInfo order whose name matches
                        // ignoring case.
                        if(descriptors[i].getName().equalsIgnoreCase(sName)) {
                            ret = descriptors[i];
                            break; // for(int...
                        }
                    }
                }
                else {
                    // Get the Introspector to tell us what the name should be...
                    final String normalizedName = Introspector.decapitalize(sName);

                    // Look for the normalized name in the standard sense...
                    for (int i = 0; i < descriptors.length; i++) {
                        if(descriptors[i].getName().equals(normalizedName)) {
                            ret = descriptors[i];
                            break; // for(int...
                        }
                    }
                }
            } catch (IntrospectionException e) {
                // Simply ignore any exceptions
            }
        }

        return(ret);
    }

    /**
     * Get the type of the specified property, see {@link #getPropertyType(Class, String, boolean)} for semantics.
     * The name is matched case-insensitively.
     * 
     * @param beanClass class containing (or expected to contain) the property we are looking for
     * @param sPropertyName name of the property
     * @return type of the specified property - <code>null</code> if no such property exists
     */
    public static Class<?> getPropertyType(Class<?> beanClass, String sPropertyName) {
        return getPropertyType(beanClass, sPropertyName, true);
    }

    /**
     * Get the type of the specified property. This method will use the setters and getters of the bean
     * class, not the fields.
     * 
     * @param beanClass class containing (or expected to contain) the property we are looking for
     * @param sPropertyName name of the property
     * @param bIgnoreCase <code>true</code> iff the case of the name should be ignored in property matches
     * @return type of the specified property - <code>null</code> if no such property exists
     */
    public static Class<?> getPropertyType(Class<?> beanClass, String sPropertyName, boolean bIgnoreCase) {
        Class<?> ret = null;

        final PropertyDescriptor descriptor = getPropertyDescriptor(beanClass, sPropertyName, bIgnoreCase);

        if (null != descriptor) {
            ret = descriptor.getPropertyType();
        }

        return ret;
    }

    /**
     * Get the descriptions of the properties in a specific class.<P/>
     *
     * @param beanClass class to get properties descriptions for
     * @param writableOnly only descriptions for properties to which you can write (have public set methods) are returned
     * @return Collection of PropertyDescriptors - cannot be <code>null</code>; may be empty
     */
    public static Collection<PropertyDescriptor> listPropertyDescriptors(Class<?> beanClass, boolean writableOnly) {
        final ArrayList<PropertyDescriptor> ret=new ArrayList<PropertyDescriptor>();

        if(null != beanClass) {
            try {
                // Get properties descriptors:
                final BeanInfo info = Introspector.getBeanInfo(beanClass);
                final PropertyDescriptor[] descriptors = info.getPropertyDescriptors();

                if(writableOnly){
                    for(int i=0; i < descriptors.length; i++){
                        final Method myMethod = descriptors[i].getWriteMethod();

                        if(null != myMethod && Modifier.isPublic(myMethod.getModifiers())){
                            ret.add(descriptors[i]);
                        }
                    }
                }
                else
                    Collections.addAll(ret, descriptors);
            }
            catch (IntrospectionException e) {
                // Simply ignore any exceptions
            }
        }

        return(ret);
    }

    /**
     * Returns the readable properties of the specified object along with their values as a string. This can be used for
     * debugging purposes.
     * @param target object to print properties for
     * @return string representing all properties that have non-null values
     */
    public static String getPropertiesAsString(Object target){
        // target must not be null.
        final Class<?> targetClass = target.getClass();
        final boolean array;
        final Class<?> componentClass;
        final Object[] objects;

        if(targetClass.isArray()){
            array = true;
            componentClass = targetClass.getComponentType();

            final int len = Array.getLength(target);

            objects = new Object[len];

            for(int i = 0; i < len; ++i){
                objects[i] = Array.get(target, i);
            }
        }
        else{
            array = false;
            componentClass = targetClass;
            objects = new Object[]{target};
        }

        // Determine if the componentClass is a primitive or String:
        final boolean primitiveOrString = componentClass.isPrimitive() ||
                                          String.class.isAssignableFrom(componentClass);
        // Output forms: a bean prints as ClassName(a=1 b=x), listing only non-null readable
        // properties. An array prints as [e1 e2] without its class name. A String or primitive
        // prints its value directly, so a String array holding "x" and "y" gives "[x y]".
        final StringBuilder sb = new StringBuilder();

        if(array)
            sb.append("[");
        else{
            if(!primitiveOrString)
                sb.append(componentClass.getName());
        }

        boolean emptyObjects = true;

        for(Object object : objects)
            if(primitiveOrString){
                if(emptyObjects)
                    emptyObjects = false;
                else
                    sb.append(" ");

                sb.append(object);
            }
            else{
                boolean emptyProperties = true;

                // Properties come from the declared component type, so array elements do not have
                // their subclass-only properties listed.
                for(PropertyDescriptor descriptor : listPropertyDescriptors(componentClass, false)){
                    final String name = descriptor.getName();

                    // Skips the getClass() property.
                    if(!name.equals("class")){
                        final Method method = descriptor.getReadMethod();

                        if(null != method){
                            try{
                                final Object value = method.invoke(object);

                                if(null != value){
                                    if(emptyProperties){
                                        if(emptyObjects)
                                            emptyObjects = false;
                                        else
                                            sb.append(" ");

                                        sb.append("(");
                                        emptyProperties = false;
                                    }
                                    else
                                        sb.append(" ");

                                    sb.append(descriptor.getName());
                                    sb.append("=");

                                    final Class<?> valueClass = value.getClass();

                                    if(valueClass.isArray())
                                        sb.append(getPropertiesAsString(value));
                                    else
                                        sb.append(value);
                                }
                            }
                            catch(Throwable e){
                                // Simply ignore any exceptions
                            }
                        }
                    }
                }

                // Elements with no non-null property are printed with their toString form. This
                // includes null elements, whose getter calls fail and are ignored, printed as
                // "null".
                if(emptyProperties){
                    if(emptyObjects)
                        emptyObjects = false;
                    else
                        sb.append(" ");

                    sb.append(object);
                }
                else
                    sb.append(")");
            }

        if(array)
            sb.append("]");

        return sb.toString();
    }

    /* --- PRIVATE METHODS --- */
    /**
     * Convert given <i>value</i> to the appropriate type, based on the
     * <i>targetClass</i>. This method will apply the following rules:
     * <ul>
     *  <li>If <i>targetClass</i> is a primitive, the wrapper class will be retrieved for <i>targetClass</i></li>
     *  <li>if <i>value</i> is <code>null</code> and <i>targetClass</i> is a primitive, use the default primitive value</li>
     *  <li>if <i>targetClass</i> is assignable from value's class, return <i>value</i></li>
     *  <li>if <i>targetClass</i> is a Boolean, parse <i>value</i> as a boolean, otherwise...</li>
     *  <li>call a "decode" method of <i>targetClass</i> with <i>value</i> as argument: &lt;<i>targetClass</i>&gt; decode(&lt;<i>value</i>.class&gt;)</li>
     *  <li>call a "valueOf" method of <i>targetClass</i> with <i>value</i> as argument: &lt;<i>targetClass</i>&gt; valueOf(&lt;<i>value</i>.class&gt;) or valueOf(Object)</li>
     *  <li>if <i>value</i> is a String and <i>targetClass</i> is assignable from List, return a <code>java.util.List</code> object for comma-separated values in <i>value</i></li>
     *  <li>if <i>value</i> is a String and <i>targetClass</i> is assignable from Map, return a <code>java.util.Map</code> object for equals-separated values in <i>value</i></li>
     *  <li>if <i>value</i> is not a String, call a "valueOf" method of <i>targetClass</i> with <i>value</i> as String: &lt;<i>targetClass</i>&gt; valueOf(String)</li>
     *  <li>return <i>value</i></li>
     * </ul>
     *
     * @param targetClass - type of the bean's property
     * @param value - value to convert
     * @return converted value
     */
    private static Object normalizeValue(Class<?> targetClass, Object value) {
        Class<?> parameterClass;

        if(targetClass.isPrimitive()) {
            // Convert/wrap primitive value to its box type:
            final Object defaultValue = findDefaultPrimitive(targetClass);

            // For a primitive target the wrapper class is used for matching and for the
            // decode/valueOf lookup. A null value becomes the type's zero, e.g. 0 for int or false
            // for boolean.
            parameterClass = defaultValue.getClass();

            if (null == value) {
                value = defaultValue;
            }
        }
        else
            parameterClass = targetClass;

        if (null != value) {
            // Check if parameter has required class:
            final Class<?> valueClass = value.getClass();

            if (parameterClass.isAssignableFrom(valueClass)) {
                return(value);
            }

            Method method;

            // Special case for booleans:
            if(parameterClass.equals(Boolean.class)) {
                if(valueClass.equals(String.class)) {
                    return(parseBoolean((String) value));
                }
                return(parseBoolean(String.valueOf(value)));
            }

            // Try a static decode or valueOf conversion method:
            method = findPublicStaticMethod(parameterClass, "decode", valueClass);
            if(null == method) {
                method = findPublicStaticMethod(parameterClass, "valueOf", valueClass);
                if(null == method) {
                    method = findPublicStaticMethod(parameterClass, "valueOf", Object.class);
                }
            }

            // If the conversion method throws, the InvocationTargetException is caught and the
            // later rules are tried.
            if(null != method) {
                try {
                    return(method.invoke(null, value));
                } catch (IllegalAccessException e) {
                    // couldn't access value, go on
                } catch (InvocationTargetException e) {
                    // invocation threw an error, go on
                }
            }

            if(valueClass.equals(String.class)) {
                // Matches properties typed as List or one of its supertypes, such as Collection.
                if(parameterClass.isAssignableFrom(List.class)) {
                    return(parseList((String) value));
                }
                if(parameterClass.isAssignableFrom(Map.class)) {
                    return(parseMap((String) value));
                }
            }
            else {
                // A proper method for this wasn't found, let's try for a static valueOf(String)
                method = findPublicStaticMethod(parameterClass, "valueOf", String.class);

                if(null != method) {
                    try {
                        return(method.invoke(null, String.valueOf(value)));
                    } catch (IllegalAccessException e) {
                        // couldn't access value, go on
                    } catch (InvocationTargetException e) {
                        // invocation threw an error, go on
                    }
                }
            }
        }

        // Returns the value unchanged when no rule applies.
        return(value);
    }

    /**
     * Retrieve default value for the specified primitive type
     *
     * @param targetClass
     * @return default value of the type - <code>null</code> if the type is not primitive
     */
    private static Object findDefaultPrimitive(Class<?> targetClass) {
        // Returns the boxed zero of each primitive; normalizeValue uses both the value and its
        // class.
        Object ret = null;

        if (boolean.class.equals(targetClass)) {
            ret = Boolean.FALSE;
        }
        else if (int.class.equals(targetClass)) {
            ret = Integer.valueOf(0);
        }
        else if (long.class.equals(targetClass)) {
            ret = Long.valueOf(0L);
        }
        else if (short.class.equals(targetClass)) {
            ret = Short.valueOf((short) 0);
        }
        else if (byte.class.equals(targetClass)) {
            ret = Byte.valueOf((byte) 0);
        }
        else if (float.class.equals(targetClass)) {
            ret = Float.valueOf(0.0f);
        }
        else if (double.class.equals(targetClass)) {
            ret = Double.valueOf(0.0d);
        }
        else if (char.class.equals(targetClass)) {
            ret = Character.valueOf(Character.MIN_VALUE);
        }

        return(ret);
    }

    /**
     * Get a public and static method with a specified signature
     *
     * @param target - the class containing the method
     * @param sName - name of the method
     * @param params - parameters for the method
     * @return required method, <code>null</code> if this method does not exist (or is not public static)
     */
    private static Method findPublicStaticMethod(Class<?> target, String sName, Class<?>... params) {
        Method ret = null;

        try {
            // getMethod finds only public methods, including inherited ones, whose parameter types
            // match exactly. A method declared for a supertype of the value's class is not
            // matched.
            final Method method = target.getMethod(sName, params);
            final int modifiers = method.getModifiers();

            // If it's public static, we're good so far
            if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)) {
                ret = method;
            }
        } catch (NoSuchMethodException e) {
            // we couldn't find a method, return null
        }

        return(ret);
    }

    /**
     * Parse the specified String for a Boolean indication using
     * {@link StringUtils#getBooleanFromString(String)}.
     *
     * @param sValue to be parsed to a Boolean value
     * @return a Boolean object that is either <code>Boolean.TRUE</code> or
     *     <code>Boolean.FALSE</code>.
     */
    private static Object parseBoolean(String sValue) {
        return(StringUtils.getBooleanFromString(sValue) ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Convert comma- or semicolon-separated values to a List object
     *
     * @param sValue - a single String containing values separated by either ',' or ';'
     * @return a List object containing each of the separated values
     */
    private static Object parseList(String sValue) {
        // StringTokenizer drops empty tokens, so "a,,b; c" gives [a, b, c].
        final StringTokenizer tz=new StringTokenizer(sValue,",;");
        final LinkedList<String> list=new LinkedList<String>();

        while(tz.hasMoreTokens()) {
            list.add(tz.nextToken().trim());
        }

        return(list);
    }

    /**
     * Convert equals-separated key-values pairs to a Map object
     *
     * @param sValue - a single String containing equals-separated key-value pairs separated by either ',' or ';'
     * @return a Map object containing each of the key-value pairs
     */
    private static Object parseMap(String sValue) {
        final StringTokenizer tz = new StringTokenizer(sValue,",;");
        final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

        while(tz.hasMoreTokens()) {
            final String token = tz.nextToken().trim();

            // Find first '=':
            final int ind = token.indexOf('=');
            final String key;
            final String value;

            if(ind >= 0){
                key = token.substring(0, ind).trim();
                value = token.substring(ind + 1).trim();
            }
            else{
                key = token;
                value = null;
            }

            map.put(key, value);
        }

        return(map);
    }
}
