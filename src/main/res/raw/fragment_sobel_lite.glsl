precision mediump float;
uniform sampler2D inputTexture;
uniform vec2 uWindow;
uniform float threshold;
varying vec2 vTextureCoord;

float luma(vec2 offset) {
    return dot(texture2D(inputTexture, vTextureCoord + offset / uWindow).rgb, vec3(0.2126, 0.7152, 0.0722));
}

void main() {
    float gx = -luma(vec2(-1.0, -1.0)) - 2.0 * luma(vec2(-1.0, 0.0)) - luma(vec2(-1.0, 1.0))
        + luma(vec2(1.0, -1.0)) + 2.0 * luma(vec2(1.0, 0.0)) + luma(vec2(1.0, 1.0));
    float gy = -luma(vec2(-1.0, -1.0)) - 2.0 * luma(vec2(0.0, -1.0)) - luma(vec2(1.0, -1.0))
        + luma(vec2(-1.0, 1.0)) + 2.0 * luma(vec2(0.0, 1.0)) + luma(vec2(1.0, 1.0));
    float edge = clamp(length(vec2(gx, gy)) * threshold, 0.0, 1.0);
    gl_FragColor = vec4(vec3(1.0 - edge), 1.0);
}
