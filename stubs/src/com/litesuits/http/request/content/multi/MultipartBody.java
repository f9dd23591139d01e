// Stand-in for the LiteHttp library (com.litesuits.http), which no registry serves.
// The app names this type only as a parameter of an upload path that nothing calls, so it has no
// parts and cannot be created: a type only.
package com.litesuits.http.request.content.multi;

import com.litesuits.http.request.content.HttpBody;

public abstract class MultipartBody extends HttpBody {
}
