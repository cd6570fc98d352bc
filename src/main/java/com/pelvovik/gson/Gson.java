/*
 * Builds one shared Gson that reads and writes the editor's project models, plus two static
 * helpers that turn map-shaped tags back into typed tag objects. init() returns a builder with
 * every common adapter: numeric adapters that read an empty string as zero, adapters that store
 * VideoOb, AnimationTagInfo and ExtSceneParam as marshalled strings, a polymorphic
 * VisualFilterConfig adapter and an AnimationGroup adapter. The constructor adds PipListAdapter on
 * top of that builder. Several adapters build their own inner Gson that leaves out their own
 * registration, so parsing the inner value never calls back into the same adapter.
 */
package com.pelvovik.gson;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.Keep;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.pelvovik.model.AnimationTagInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.PipSortList;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.ParcelableUtils2;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.Transition;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.FrameInfo;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keep stops shrinking tools from removing or renaming this class, so reflective callers and Gson
 * still find its members under these names.
 */
@Keep
public class Gson {

    private final static String TAG = "Gson";

    /**
     * Gson matches adapters by exact type, so only fields declared as SparseArray<FrameInfo> use
     * SparseArrayTypeAdapter; other SparseArray element types fall back to default handling.
     */
    private static final Type sparseArrayType = new TypeToken<SparseArray<FrameInfo>>(){}.getType();

    /**
     * Created once in the constructor and never replaced, so every caller of getGson shares the
     * same configured instance.
     */
    private com.google.gson.Gson gson;


    /**
     * The holder class is loaded only when getInstance first reads INSTANCE, so the shared object
     * is built lazily, and the JVM's class initialization makes that safe across threads. The
     * public constructor still allows separate instances.
     */
    private static class SingletonHolder {
        private static final Gson INSTANCE = new Gson();
    }

    public static Gson getInstance(){
        return SingletonHolder.INSTANCE;
    }


    /**
     * The outer Gson is the only one that registers PipListAdapter; the adapter's own inner Gson
     * comes from init() without it.
     */
    public Gson(){
        PipListAdapter adapter = new PipListAdapter();
        gson = init()
                .registerTypeAdapter(PipSortList.class, adapter)
                .setLenient().create();

    }


    /**
     * Returns a builder rather than a finished Gson so each caller can add adapters and leniency
     * before create(). Every call makes new adapter objects, so no adapter state is shared between
     * builders.
     */
    private static GsonBuilder init(){
        // Integer类型处理
        IntegerDefault0Adapter IntegerDefault0Adapter = new IntegerDefault0Adapter();
        // Long类型处理
        LongDefault0Adapter longDefault0Adapter = new LongDefault0Adapter();
        // Float类型处理
        FloatDefault0Adapter floatDefault0Adapter = new FloatDefault0Adapter();
        // Double类型处理
        DoubleDefault0Adapter doubleDefault0Adapter = new DoubleDefault0Adapter();
        // VideoOb处理
        VideoObAdapter videoObAdapter = new VideoObAdapter();
        // 动画处理
        AnimationTagInfoAdapter animationTagInfoAdapter = new AnimationTagInfoAdapter();
        // 场景处理
        ExtSceneParamAdapter extSceneParamAdapter = new ExtSceneParamAdapter();

        VisualFilterConfigAdapter visualFilterConfigAdapter = new VisualFilterConfigAdapter();
        AnimationGroupAdapter animationGroupAdapter = new AnimationGroupAdapter();

        // serializeSpecialFloatingPointValues lets NaN and Infinity be written instead of failing.
        // Boxed and primitive numeric types are each registered because adapter lookup is by exact
        // type; without int.class, for example, a primitive int field holding "" would not reach
        // IntegerDefault0Adapter.
        return new GsonBuilder()
                .serializeSpecialFloatingPointValues()
                .registerTypeAdapter(sparseArrayType, new SparseArrayTypeAdapter<>(FrameInfo.class))
                .registerTypeAdapter(VideoOb.class, videoObAdapter)
                .registerTypeAdapter(AnimationTagInfo.class, animationTagInfoAdapter)
                .registerTypeAdapter(ExtSceneParam.class, extSceneParamAdapter)
                .registerTypeAdapter(Integer.class, IntegerDefault0Adapter)
                .registerTypeAdapter(int.class, IntegerDefault0Adapter)
                .registerTypeAdapter(Long.class, longDefault0Adapter)
                .registerTypeAdapter(long.class, longDefault0Adapter)
                .registerTypeAdapter(Float.class, floatDefault0Adapter)
                .registerTypeAdapter(float.class, floatDefault0Adapter)
                .registerTypeAdapter(Double.class, doubleDefault0Adapter)
                .registerTypeAdapter(double.class, doubleDefault0Adapter)
                .registerTypeAdapter(VisualFilterConfig.class, visualFilterConfigAdapter)
                .registerTypeAdapter(AnimationGroup.class, animationGroupAdapter)
                ;
    }

    /**
     * Callers parse and write through this instance, so all adapters registered in the constructor
     * and init() apply.
     */
    public com.google.gson.Gson getGson() {
        return gson;
    }


    /**
     *  AnimationGroup 解析兼容
     */
    static class AnimationGroupAdapter implements JsonDeserializer<AnimationGroup> {

        /**
         * Built without AnimationGroupAdapter, so gson.fromJson(source, AnimationGroup.class)
         * below uses default reflection and does not recurse into this deserializer.
         */
        private com.google.gson.Gson gson;

        public AnimationGroupAdapter() {
            // Integer类型处理
            IntegerDefault0Adapter IntegerDefault0Adapter = new IntegerDefault0Adapter();
            // Long类型处理
            LongDefault0Adapter longDefault0Adapter = new LongDefault0Adapter();
            // Float类型处理
            FloatDefault0Adapter floatDefault0Adapter = new FloatDefault0Adapter();
            // Double类型处理
            DoubleDefault0Adapter doubleDefault0Adapter = new DoubleDefault0Adapter();

            AnimationTagInfoAdapter animationTagInfoAdapter = new AnimationTagInfoAdapter();

            gson = new GsonBuilder()
                    .serializeSpecialFloatingPointValues()
                    .registerTypeAdapter(sparseArrayType, new SparseArrayTypeAdapter<>(FrameInfo.class))
                    .registerTypeAdapter(Integer.class, IntegerDefault0Adapter)
                    .registerTypeAdapter(int.class, IntegerDefault0Adapter)
                    .registerTypeAdapter(Long.class, longDefault0Adapter)
                    .registerTypeAdapter(long.class, longDefault0Adapter)
                    .registerTypeAdapter(Float.class, floatDefault0Adapter)
                    .registerTypeAdapter(float.class, floatDefault0Adapter)
                    .registerTypeAdapter(Double.class, doubleDefault0Adapter)
                    .registerTypeAdapter(double.class, doubleDefault0Adapter)
                    .registerTypeAdapter(AnimationTagInfo.class, animationTagInfoAdapter)  //处理动画tag信息
                    .setLenient().create();
        }

        @Override
        public AnimationGroup deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                // A non-object value such as a string or array yields null, not an exception.
                if (!json.isJsonObject()) //jsonObject
                    return null;
                String source = json.toString();
                if (TextUtils.isEmpty(source))
                    return null;
                // org.json is used only to peek at the first element of array "I"; the final parse
                // is still done by the inner Gson.
                JSONObject jObject = new JSONObject(source);
                JSONArray animations = jObject.optJSONArray("I");
                if (animations != null && animations.length()>0){
                    JSONObject obj = animations.optJSONObject(0);
                    // The swap is a plain text replace on the whole JSON, so every "yet" anywhere,
                    // key or value, becomes "there". Example: {"I":[{"yet":1}]} becomes
                    // {"I":[{"there":1}]}. If the first element already has "there", the text is
                    // left unchanged.
                    if (!obj.has("there")){
                        //第一项没有该字段时，replace
                        source = source.replace("yet", "there");
                    }
                }
                // Only JSONException and IllegalStateException are caught and turned into null; a
                // JsonSyntaxException from this parse passes to the caller.
                return gson.fromJson(source, AnimationGroup.class);
            }catch (JSONException ex){
                ex.printStackTrace();
            }catch (IllegalStateException ex){
                ex.printStackTrace();
            }
            return null;
        }

    }


    /**
     * 兼容滤镜参数保存
     */
    static class VisualFilterConfigAdapter implements JsonSerializer<VisualFilterConfig>,JsonDeserializer<VisualFilterConfig> {

        /**
         * Inner Gson without this adapter, so reading or writing with cls equal to
         * VisualFilterConfig.class itself does not loop back here.
         */
        private com.google.gson.Gson gson;
        /**
         * Maps each subtype's binary class name to its class; the "type" field in JSON must hold
         * exactly that name, nested types included.
         */
        private Map<String, Class> typeMap;

        public VisualFilterConfigAdapter() {
            // Integer类型处理
            IntegerDefault0Adapter IntegerDefault0Adapter = new IntegerDefault0Adapter();
            // Long类型处理
            LongDefault0Adapter longDefault0Adapter = new LongDefault0Adapter();
            // Float类型处理
            FloatDefault0Adapter floatDefault0Adapter = new FloatDefault0Adapter();
            // Double类型处理
            DoubleDefault0Adapter doubleDefault0Adapter = new DoubleDefault0Adapter();

            VideoObAdapter videoObAdapter = new VideoObAdapter();
            ExtSceneParamAdapter extSceneParamAdapter = new ExtSceneParamAdapter();

            gson = new GsonBuilder()
                    .serializeSpecialFloatingPointValues()
                    .registerTypeAdapter(sparseArrayType, new SparseArrayTypeAdapter<>(FrameInfo.class))
                    .registerTypeAdapter(VideoOb.class, videoObAdapter)
                    .registerTypeAdapter(ExtSceneParam.class, extSceneParamAdapter)
                    .registerTypeAdapter(Integer.class, IntegerDefault0Adapter)
                    .registerTypeAdapter(int.class, IntegerDefault0Adapter)
                    .registerTypeAdapter(Long.class, longDefault0Adapter)
                    .registerTypeAdapter(long.class, longDefault0Adapter)
                    .registerTypeAdapter(Float.class, floatDefault0Adapter)
                    .registerTypeAdapter(float.class, floatDefault0Adapter)
                    .registerTypeAdapter(Double.class, doubleDefault0Adapter)
                    .registerTypeAdapter(double.class, doubleDefault0Adapter)
                    .setLenient().create();

            // Names from getName() use '$' for nested classes, so a stored type looks like the
            // outer class name, '$', then the inner name, such as ChromaKey.
            typeMap = new TreeMap<>();
            typeMap.put(VisualFilterConfig.class.getName(), VisualFilterConfig.class);
            typeMap.put(VisualFilterConfig.ChromaKey.class.getName(), VisualFilterConfig.ChromaKey.class);
            typeMap.put(VisualFilterConfig.SkinBeauty.class.getName(), VisualFilterConfig.SkinBeauty.class);
            typeMap.put(VisualFilterConfig.FaceAdjustment.class.getName(), VisualFilterConfig.FaceAdjustment.class);
            typeMap.put(VisualFilterConfig.Pixelate.class.getName(), VisualFilterConfig.Pixelate.class);
            typeMap.put(VisualFilterConfig.AutoKeying.class.getName(), VisualFilterConfig.AutoKeying.class);
            typeMap.put(VisualFilterConfig.BlurConfig.class.getName(), VisualFilterConfig.BlurConfig.class);
            typeMap.put(VisualFilterConfig.AntiShake.class.getName(), VisualFilterConfig.AntiShake.class);
            typeMap.put(VisualFilterConfig.Panorama.class.getName(), VisualFilterConfig.Panorama.class);
            typeMap.put(VisualFilterConfig.Hsl.class.getName(), VisualFilterConfig.Hsl.class);
            typeMap.put(VisualFilterConfig.HighLightShadow.class.getName(), VisualFilterConfig.HighLightShadow.class);
            typeMap.put(VisualFilterConfig.RGB.class.getName(), VisualFilterConfig.RGB.class);
        }

        @Override
        public VisualFilterConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject gObject = json.getAsJsonObject();
            // The object must carry a string "type"; if it is absent, get returns null and
            // getAsString throws a NullPointerException.
            String type= gObject.get("type").getAsString();
            Class cls = typeMap.get(type);
            if (cls==null){
                // An unrecognised type aborts the whole enclosing parse rather than skipping the
                // one value.
                throw new RuntimeException("Unknow class: "+type);
            }
            return (VisualFilterConfig) gson.fromJson(json, cls);
        }

        @Override
        public JsonElement serialize(VisualFilterConfig src, Type typeOfSrc, JsonSerializationContext context) {
            if (src==null){
                return null;
            }
            //构建对应类型
            Class cls = typeMap.get(src.type);
            if (cls==null){
                throw new RuntimeException("Unknow class: "+src.type);
            }
            // Passing the concrete class makes Gson write that subtype's fields, so subtype data
            // survives and deserialize can pick the same class from src.type.
            return gson.toJsonTree(src,cls);
        }
    }


    /**
     * IPip解析
     */
    static class PipListAdapter implements JsonSerializer<PipSortList>, JsonDeserializer<PipSortList> {

        /**
         * Each list element is stored as an object holding the element's class name under this key
         * and its JSON text under dataKey.
         */
        private final String clsKey = "_cls";
        private final String dataKey = "_data";

        private com.google.gson.Gson gson;
        private Map<String, Class> typeMap;

        public PipListAdapter() {
            // Uses the shared init() builder, so element fields get the same numeric, VideoOb and
            // filter handling as the outer Gson.
            gson = init().setLenient().create();
            typeMap = new TreeMap<>();
        {
            typeMap.put(CollageInfo.class.getName(), CollageInfo.class);
            typeMap.put(WordInfoExt.class.getName(), WordInfoExt.class);
            typeMap.put(WordTemplateInfo.class.getName(), WordTemplateInfo.class);
            typeMap.put(StickerInfo.class.getName(), StickerInfo.class);
            typeMap.put(GraffitiInfo.class.getName(), GraffitiInfo.class);
            typeMap.put(DoodleInfo.class.getName(), DoodleInfo.class);
            typeMap.put(MOInfo.class.getName(), MOInfo.class);
            typeMap.put(ExtEffectInfo.class.getName(), ExtEffectInfo.class);
            typeMap.put(FilterInfo.class.getName(), FilterInfo.class);
            typeMap.put(ParticleInfo.class.getName(), ParticleInfo.class);
        }
        }

        @Override
        public PipSortList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // The whole list is written as one JSON string value by serialize, so anything other
            // than a primitive is rejected.
            if (!(json instanceof JsonPrimitive)) {
                throw new JsonParseException("The value error ");
            }

            String s = json.getAsString();
            PipSortList pipSortList = new PipSortList();
            // For a non-generic class the TypeToken's type is the Class itself, so this checks
            // typeOfT == PipSortList.class; any other target type, or an empty string, gives an
            // empty list.
            if (null != typeOfT
                    && typeOfT == new TypeToken<PipSortList>() {}.getType()
                    && !TextUtils.isEmpty(s)) {

                String _key; // "_data"
                String _cls; // "_cls"
                try {
                    // Expected text is an array such as
                    // [{"_cls":"com.pelvovik.model.StickerInfo","_data":"{...}"}], which yields
                    // one StickerInfo. Because the catch sits outside the loop, a malformed
                    // element stops reading and keeps only the elements before it.
                    JSONArray array = new JSONArray(s);
                    JSONObject jobj;
                    if (array.length() > 0) {
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            jobj = array.getJSONObject(i);
                            _cls = jobj.getString(clsKey);
                            _key = jobj.getString(dataKey);
                            Class elementCls = typeMap.get(_cls);
                            if (elementCls == null) {
                                Log.e("PipListAdapter", "deserialize: Unknow class: " + _cls);
                                continue;
                            }
                            // The cast to Type selects the fromJson(String, Type) overload so the
                            // raw Class works without an unchecked generic call.
                            Object o = gson.fromJson(_key, (Type) elementCls);
                            pipSortList.add((IPip) o);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return pipSortList;
        }

        @Override
        public JsonElement serialize(PipSortList src, Type typeOfSrc, JsonSerializationContext context) {
            // A null list and an empty list both serialize to null, so an empty list is not
            // written as an empty array.
            if (src != null && src.size() > 0) {
                JSONArray array = new JSONArray();
                int size = src.size();
                for (int i = 0; i < size; i++) {
                    IPip pip = src.get(i);
                    // Each element is turned into JSON text and then stored as a string inside the
                    // outer array string, so element JSON ends up escaped twice in the final
                    // output.
                    String data = gson.toJson(pip);
                    JSONObject jobj = new JSONObject();
                    try {
                        // The runtime class name is recorded, so an element type must be
                        // registered in typeMap to be read back.
                        jobj.put(clsKey, pip.getClass().getName());
                        jobj.put(dataKey, data);
                        array.put(jobj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Wrapping the array text in a JsonPrimitive is what makes deserialize require a
                // primitive.
                return new JsonPrimitive(array.toString());
            }
            return null;
        }
    }


    /**
     * A tag declared as Object comes back from Gson as a LinkedTreeMap with numbers as Double, so
     * this rebuilds a TransitionTagInfo from it. Number fields go through text and parseDouble
     * then truncate, e.g. 12.0 becomes "12.0" and then 12. A missing number key becomes the text
     * "null", and parseDouble throws NumberFormatException.
     */
    public static void restoreTransition(Transition transition){
        if (transition!=null){
            Object object = transition.getTag();
            if (object instanceof LinkedTreeMap){
                LinkedTreeMap map = (LinkedTreeMap) object;
                TransitionTagInfo info = new TransitionTagInfo();
                info.setSortId(map.get("mSortId")+"");
                info.setResourceId(map.get("mResourceId")+"");
                info.setDataId((int)Double.parseDouble(map.get("mDataId")+""));
                info.setPath(map.get("mPath")+"");
                info.setUrl(map.get("mUrl")+"");
                info.setType((int)Double.parseDouble(map.get("mType")+""));
                info.setThemeId((int)Double.parseDouble(map.get("mThemeId")+""));
                transition.setTag(info);
            }else if (object instanceof String){
                transition.setTag((String)object);
            }else {
                transition.setTag(null);
            }
        }
    }

    /**
     * 将反序列化得到的 LinkedTreeMap tag 还原为 EffectsTag
     */
    public static boolean fixRestoreEffectList(EffectInfo effectInfo){
        // effectInfo is dereferenced without a check, so it must be non-null. Returns false only
        // when the tag is null; a converted map or any other tag type returns true.
        Object object = effectInfo.getTag();
        if (object instanceof LinkedTreeMap){
            LinkedTreeMap map = (LinkedTreeMap) object;
            String info = map.get("nId")+"";
            int id;
            try {
                // A missing or non-numeric nId ("null" text from the concatenation) falls back to
                // a newly created id instead of failing.
                id = (int) Double.parseDouble(info);
            }catch (Exception ex){
                ex.printStackTrace();
                id = TimeUtils.createId();
            }
            EffectsTag effectsTag = new EffectsTag(map.get("url")+"",
                    map.get("mName")+"",
                    map.get("mEffectType")+"", id);
            // mDataId, mLevel and nIndex must be present and numeric; a missing one throws
            // NumberFormatException, while mPipId, mDuration and mThemeId are only applied when
            // present.
            effectsTag.setDataId((int)Double.parseDouble(map.get("mDataId")+""));
            effectsTag.setCategory(map.get("mCategory")+"");
            effectsTag.setResourceId(map.get("mResourceId")+"");
            effectsTag.setLocalPath(map.get("mLocalPath")+"");
            Object pipId = map.get("mPipId");
            if (pipId!=null){
                effectsTag.setPipId((int)Double.parseDouble(pipId+""));
            }
            Object duration = map.get("mDuration");
            if (duration!=null){
                effectsTag.setDuration((int)Double.parseDouble(duration+""));
            }
            effectsTag.setLevel((int)Double.parseDouble(map.get("mLevel")+""));
            effectsTag.setIndex((int)Double.parseDouble(map.get("nIndex")+""));
            Object mThemeId = map.get("mThemeId");
            if (mThemeId != null){
                effectsTag.setThemeId((int)Double.parseDouble(mThemeId+""));
            }
            effectInfo.setTag(effectsTag);
            return true;
        }else if (object==null){
            //不处理
            return false;
        }
        return true;
    }

    /**
     * 解析VideoOb
     */
    static class VideoObAdapter implements JsonSerializer<VideoOb>,JsonDeserializer<VideoOb> {

        /**
         * VideoOb is stored as a single string produced by ParcelableUtils2.marshall, and read
         * back with unmarshall and VideoOb.CREATOR.
         */
        @Override
        public VideoOb deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (!(json instanceof JsonPrimitive)) {
                throw new JsonParseException("The value error ");
            }
            String s = json.getAsString();

            VideoOb videoOb = null;
            // Only an exact VideoOb target type with a non-empty string is unmarshalled; otherwise
            // the result is null.
            if (null != typeOfT
                    && typeOfT == new TypeToken<VideoOb>() {}.getType()
                    && !TextUtils.isEmpty(s)) {
                videoOb = ParcelableUtils2.unmarshall(s, VideoOb.CREATOR);
            }
            return videoOb;
        }

        @Override
        public JsonElement serialize(VideoOb src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) {
                return null;
            }
            String json = ParcelableUtils2.marshall(src);
            return new JsonPrimitive(json);
        }
    }

    /**
     * 解析动画数据
     */
    static class AnimationTagInfoAdapter implements JsonSerializer<AnimationTagInfo>,JsonDeserializer<AnimationTagInfo> {

        @Override
        public AnimationTagInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (!(json instanceof JsonPrimitive)) {
                throw new JsonParseException("The value error ");
            }
            String s = json.getAsString();

            AnimationTagInfo info = null;
            if (null != typeOfT
                    && typeOfT == new TypeToken<AnimationTagInfo>() {}.getType()
                    && !TextUtils.isEmpty(s)) {
                info = ParcelableUtils2.unmarshall(s, AnimationTagInfo.CREATOR);
            }
            return info;
        }

        @Override
        public JsonElement serialize(AnimationTagInfo src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) {
                return null;
            }
            String json = ParcelableUtils2.marshall(src);
            return new JsonPrimitive(json);
        }
    }


    /**
     * 转换ExtSceneParam
     */
    static class ExtSceneParamAdapter implements JsonSerializer<ExtSceneParam> {

        /**
         * Only serialization is registered, so reading ExtSceneParam uses Gson's default handling
         * for that type.
         */
        @Override
        public JsonElement serialize(ExtSceneParam src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) {
                return null;
            }
            String json = ParcelableUtils2.marshall(src);
            return new JsonPrimitive(json);
        }
    }

    /**
     * 转换Integer
     */
    static class IntegerDefault0Adapter implements JsonSerializer<Integer>, JsonDeserializer<Integer> {

        /**
         * An empty string reads as 0, so {"n":""} gives 0 and "12" gives 12. getAsString fails for
         * objects and arrays, and that failure is swallowed; getAsInt then fails again and the
         * error reaches the caller. Non-numeric text such as "abc" throws NumberFormatException,
         * rethrown as JsonSyntaxException.
         */
        public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Check if string is empty, if so, return 0
            try {
                if (json.getAsString().equals(""))
                    return 0;
            } catch (Exception ex) {
            }
            try {
                return json.getAsInt();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        public JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }
    }

    /**
     * 转换Long
     */
    static class LongDefault0Adapter implements JsonSerializer<Long>, JsonDeserializer<Long> {

        @Override
        public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Check if string is empty, if so, return 0
            try {
                // Same empty-string rule for long: "" gives 0L, "42" gives 42, and text that is
                // not a number becomes a JsonSyntaxException.
                if (json.getAsString().equals(""))
                    return 0L;
            } catch (Exception ex) {
            }
            try {
                return json.getAsLong();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }


        @Override
        public JsonElement serialize(Long src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }
    }

    /**
     * 转换Float
     */
    static class FloatDefault0Adapter implements JsonSerializer<Float>, JsonDeserializer<Float> {

        public Float deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Check if string is empty, if so, return 0
            try {
                // "" reads as 0f; any other text is parsed by getAsFloat, and a
                // NumberFormatException becomes a JsonSyntaxException.
                if (json.getAsString().equals(""))
                    return 0f;
            } catch (Exception e) {
            }
            try {
                return json.getAsFloat();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        public JsonElement serialize(Float src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }
    }

    /**
     * 转换Double
     */
    static class DoubleDefault0Adapter implements JsonSerializer<Double>, JsonDeserializer<Double> {

        public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Check if string is empty, if so, return 0
            try {
                // "" reads as 0.0; other text is parsed by getAsDouble, and a
                // NumberFormatException becomes a JsonSyntaxException.
                if (json.getAsString().equals(""))
                    return 0.0;
            } catch (Exception e) {
            }
            try {
                return json.getAsDouble();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
            // NaN or Infinity values can be written here only because
            // serializeSpecialFloatingPointValues is set on every builder that registers this
            // adapter.
            return new JsonPrimitive(src);
        }

    }

}
