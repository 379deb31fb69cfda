precision mediump float;
uniform sampler2D inputTexture;
uniform float blendAlpha;
uniform vec2 uScale;
uniform vec3 nextRGB;
uniform vec3 lineRGB;
varying vec2 vTextureCoord;

void main() {
    vec4 colour = texture2D(inputTexture, vTextureCoord);
    // The screen floods with the flash colour; the face area keeps the frame, outlined in lineRGB.
    float r = length((vTextureCoord - 0.5) * uScale);
    vec3 flash = mix(colour.rgb, nextRGB, blendAlpha * smoothstep(0.35, 0.4, r));
    gl_FragColor = vec4(mix(flash, lineRGB, 1.0 - smoothstep(0.0, 0.01, abs(r - 0.375))), 1.0);
}
