precision mediump float;
uniform sampler2D inputTexture;
varying vec2 vTextureCoord;

void main() {
    vec4 colour = texture2D(inputTexture, vTextureCoord);
    float luma = dot(colour.rgb, vec3(0.2126, 0.7152, 0.0722));
    // Pulls the brightness towards mid grey, keeping the hue.
    gl_FragColor = vec4(clamp(colour.rgb * (0.5 / max(luma, 0.05)), 0.0, 1.0), colour.a);
}
