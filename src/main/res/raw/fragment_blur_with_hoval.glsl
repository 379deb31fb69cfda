precision mediump float;
uniform sampler2D inputTexture;
uniform vec3 iResolution;
uniform float kernel[49];
uniform float blurXOffset;
uniform float blurYOffset;
uniform float innerHovalBlurFactor;
uniform vec2 hovalSize;
uniform vec2 hovalOffset;
varying vec2 vTextureCoord;

void main() {
    vec4 sharp = texture2D(inputTexture, vTextureCoord);
    vec2 texel = vec2(blurXOffset, blurYOffset) / iResolution.xy;
    vec4 blurred = vec4(0.0);
    for (int u = 0; u < 7; u++) {
        for (int v = 0; v < 7; v++) {
            blurred += kernel[u * 7 + v] * texture2D(inputTexture, vTextureCoord + vec2(float(u - 3), float(v - 3)) * texel);
        }
    }
    // Outside the oval the frame is blurred; inside it by innerHovalBlurFactor only.
    vec2 radius = hovalSize / iResolution.xy / 2.0;
    float edge = smoothstep(0.95, 1.05, length((vTextureCoord - hovalOffset - radius) / radius));
    gl_FragColor = mix(sharp, blurred, max(edge, innerHovalBlurFactor));
}
