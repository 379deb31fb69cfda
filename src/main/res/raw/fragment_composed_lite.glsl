#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform sampler2D inputTexture;
uniform samplerExternalOES inputTexture2;
uniform float blendAlpha;
uniform vec2 uScale;
uniform float imageTop;
uniform float imageBottom;
uniform float imageLeft;
uniform float imageRight;
uniform float cornerRadius;
uniform vec4 maskColor;
uniform vec3 nextRGB;
uniform vec3 lineRGB;
varying vec2 vTextureCoord;

void main() {
    vec4 filtered = texture2D(inputTexture, vTextureCoord);
    vec4 source = texture2D(inputTexture2, vTextureCoord);
    vec4 colour = mix(source, filtered, blendAlpha);
    // Outside the image bounds, or outside their rounded corners, the mask colour shows.
    vec2 lo = vec2(imageLeft, imageBottom);
    vec2 hi = vec2(imageRight, imageTop);
    vec2 corner = max(max(lo + cornerRadius - vTextureCoord, vTextureCoord - hi + cornerRadius), 0.0) * uScale;
    float outside = step(cornerRadius, length(corner)) * step(0.0001, cornerRadius);
    outside = max(outside, 1.0 - step(lo.x, vTextureCoord.x) * step(vTextureCoord.x, hi.x) * step(lo.y, vTextureCoord.y) * step(vTextureCoord.y, hi.y));
    gl_FragColor = mix(colour, maskColor, outside);
}
