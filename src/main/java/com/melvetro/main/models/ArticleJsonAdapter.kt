/*
 * Converts Article to and from JSON with Moshi. fromJson matches each key to an index in options
 * and reads the value through one of three shared value adapters. It throws when a value is JSON
 * null or a required key is absent. When is_premium was read, it calls the normal constructor;
 * otherwise it calls Kotlin's default-argument constructor, found by reflection once and cached in
 * constructorRef. toJson writes all twelve keys in a fixed order.
 */
package com.melvetro.main.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A [JsonAdapter] for [Article] with standard Moshi behavior.
 */
class ArticleJsonAdapter(moshi: Moshi) : JsonAdapter<Article>() {
    /**
     * selectName returns the position of a key in this list, so the order must match the when
     * branches in fromJson; inserting or reordering a name here without renumbering them would
     * send values into the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "image_id",
            "is_featured_article",
            "is_latest_article",
            "is_opinion_article",
            "is_trending_article",
            "is_premium",
            "path",
            "published_ago",
            "slug",
            "title",
            "commentCount")

    /**
     * One Int adapter serves id, is_premium and commentCount, the String adapter serves the five
     * text fields, and the Boolean adapter serves the four article flags.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "imageId")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(),
            "isFeaturedArticle")

    /**
     * Filled on the first parse that lacks is_premium; if two threads race, each may look up the
     * constructor and either result is stored, since they are the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<Article>? = null

    /**
     * The capacity of 29 is the exact length of "GeneratedJsonAdapter(Article)": 21 + 7 + 1
     * characters.
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Article").append(')')
    }

    override fun fromJson(reader: JsonReader): Article {
        var id: Int? = null
        var imageId: String? = null
        var isFeaturedArticle: Boolean? = null
        var isLatestArticle: Boolean? = null
        var isOpinionArticle: Boolean? = null
        var isTrendingArticle: Boolean? = null
        // _isPremium starts at 0, the same default as in Article, so it is never null. mask0
        // starts with every bit set, so every defaultable parameter counts as absent until it is
        // read.
        var _isPremium: Int? = 0
        var mask0 = -1
        var path: String? = null
        var publishedAgo: String? = null
        var slug: String? = null
        var title: String? = null
        var commentCount: Int? = null
        reader.beginObject()
        // A key that appears twice keeps its last value, because each branch simply overwrites the
        // local variable.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // unexpectedNull covers a key that is present with a JSON null, while
                // missingProperty after the loop covers a key that never appeared.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> imageId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageId", "image_id", reader)
                2 -> isFeaturedArticle = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isFeaturedArticle", "is_featured_article", reader)
                3 -> isLatestArticle = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isLatestArticle", "is_latest_article", reader)
                4 -> isOpinionArticle = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isOpinionArticle", "is_opinion_article", reader)
                5 -> isTrendingArticle = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isTrendingArticle", "is_trending_article", reader)
                // Bit 6 (0x40) stands for _isPremium because it is the seventh constructor
                // parameter, counting from zero.
                6 -> {
                    _isPremium = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("_isPremium", "is_premium", reader)
                    // Marks the defaulted _isPremium parameter as present.
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> path = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("path", "path", reader)
                8 -> publishedAgo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("publishedAgo", "published_ago", reader)
                9 -> slug = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("slug", "slug", reader)
                10 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                11 -> commentCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("commentCount", "commentCount", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // After the is_premium branch has run, -1 and ~0x40 give 0xFFFFFFBF, which equals ~0x40,
        // so the plain constructor can be used. An untouched -1 falls through to the reflective
        // path.
        if (mask0 == 0x00000040.inv()) {
            val `result` = Article(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                imageId = imageId ?: throw Util.missingProperty("imageId", "image_id", reader),
                isFeaturedArticle = isFeaturedArticle ?: throw Util.missingProperty("isFeaturedArticle", "is_featured_article", reader),
                isLatestArticle = isLatestArticle ?: throw Util.missingProperty("isLatestArticle", "is_latest_article", reader),
                isOpinionArticle = isOpinionArticle ?: throw Util.missingProperty("isOpinionArticle", "is_opinion_article", reader),
                isTrendingArticle = isTrendingArticle ?: throw Util.missingProperty("isTrendingArticle", "is_trending_article", reader),
                _isPremium = _isPremium as Int,
                path = path ?: throw Util.missingProperty("path", "path", reader),
                publishedAgo = publishedAgo ?: throw Util.missingProperty("publishedAgo", "published_ago", reader),
                slug = slug ?: throw Util.missingProperty("slug", "slug", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                commentCount = commentCount ?: throw Util.missingProperty("commentCount", "commentCount", reader)
            )
            return result
        }
        // Kotlin's default-argument constructor takes the twelve properties, then an Int mask
        // whose set bits select the parameters to default, then a marker parameter; any change to
        // Article's parameters must be mirrored in this type list.
        val localConstructor: Constructor<Article> = this.constructorRef ?:
                Article::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java,
                        Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java, String::class.java,
                        String::class.java, String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Bit 6 is still set in mask0 here, so the constructor substitutes Article's own default
        // for _isPremium and ignores the 0 passed in its place. The final null fills the marker
        // slot.
        val `result` = localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                imageId ?: throw Util.missingProperty("imageId", "image_id", reader),
                isFeaturedArticle ?: throw Util.missingProperty("isFeaturedArticle", "is_featured_article", reader),
                isLatestArticle ?: throw Util.missingProperty("isLatestArticle", "is_latest_article", reader),
                isOpinionArticle ?: throw Util.missingProperty("isOpinionArticle", "is_opinion_article", reader),
                isTrendingArticle ?: throw Util.missingProperty("isTrendingArticle", "is_trending_article", reader),
                _isPremium,
                path ?: throw Util.missingProperty("path", "path", reader),
                publishedAgo ?: throw Util.missingProperty("publishedAgo", "published_ago", reader),
                slug ?: throw Util.missingProperty("slug", "slug", reader),
                title ?: throw Util.missingProperty("title", "title", reader),
                commentCount ?: throw Util.missingProperty("commentCount", "commentCount", reader),
                mask0,
                null
        )
        return result
    }

    /**
     * A null Article is rejected outright. is_premium is written even when it is 0, so reading the
     * output back takes the direct-constructor path.
     */
    override fun toJson(writer: JsonWriter, value_: Article?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("image_id")
        stringAdapter.toJson(writer, value_.imageId)
        writer.name("is_featured_article")
        booleanAdapter.toJson(writer, value_.isFeaturedArticle)
        writer.name("is_latest_article")
        booleanAdapter.toJson(writer, value_.isLatestArticle)
        writer.name("is_opinion_article")
        booleanAdapter.toJson(writer, value_.isOpinionArticle)
        writer.name("is_trending_article")
        booleanAdapter.toJson(writer, value_.isTrendingArticle)
        writer.name("is_premium")
        intAdapter.toJson(writer, value_._isPremium)
        writer.name("path")
        stringAdapter.toJson(writer, value_.path)
        writer.name("published_ago")
        stringAdapter.toJson(writer, value_.publishedAgo)
        writer.name("slug")
        stringAdapter.toJson(writer, value_.slug)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("commentCount")
        intAdapter.toJson(writer, value_.commentCount)
        writer.endObject()
    }
}
